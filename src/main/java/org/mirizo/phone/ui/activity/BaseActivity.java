/*
 * Base class for the app's activities: it removes the window title before the superclass builds
 * the window, and it reports each resume and pause of the activity to the application singleton.
 * It also offers a status-bar styling routine that subclasses call from onCreate before setting
 * their content. That routine picks a white or transparent bar by comparing a passed class name.
 */
package org.mirizo.phone.ui.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import org.mirizo.phone.MiriZoApp;
import org.mirizo.phone.util.StatusBarHelper;
import org.mirizo.phones.R;

public abstract class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Title removal has to be requested before any content is set, so it runs ahead of
        // super.onCreate and so ahead of every subclass's setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

    }

    /**
     * 设置当前状态栏
     *
     */
    @SuppressLint("NewApi")
    public void applyStatusBarStyle(String activityName) {
        // From Lollipop on, content is laid out under the status bar and the window paints the bar
        // itself. The names are compared as fully qualified class names, so any other name, or
        // null, takes the transparent branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // status bar
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (TasksListActivity.class.getName().equals(activityName)
                    || FragmentManagerActivity.class.getName().equals(
                    activityName)) {
                window.setStatusBarColor(getResources().getColor(
                        R.color.white_1));
            } else {
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow()
                    .addFlags(
                            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            StatusBarHelper statusBarHelper = new StatusBarHelper(this);
            statusBarHelper.setStatusBarTintEnabled(true);
            if (TasksListActivity.class.getName().equals(activityName)
                    || FragmentManagerActivity.class.getName().equals(
                    activityName)) {
                statusBarHelper.setStatusBarTintResource(R.color.white_1);
            } else {
                statusBarHelper.setStatusBarTintResource(R.color.transparent);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both hooks run after the superclass and pass this activity to the app singleton, so
        // every subclass is tracked without extra code.
        MiriZoApp.getInstance().onActivityResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MiriZoApp.getInstance().onActivityPaused(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
