/*
 * Routes every setContentView overload through the View overload. On KitKat and up, that overload
 * stretches a status_title image in the layout to the status-bar height, so that content starts
 * below the translucent bar. The view is then installed filling the window both ways.
 */
package org.mirizo.phone.ui.activity;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.mirizo.phone.util.Logger;
import org.mirizo.phone.util.StatusBarHelper;
import org.mirizo.phones.R;

public abstract class BaseFragmentActivity extends BaseActivity {

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with a null parent drops the root element's layout parameters; the View
        // overload replaces them with MATCH_PARENT in both directions.
        View layoutView = getLayoutInflater().inflate(layoutResID, null);
        setContentView(layoutView);
    }

    @Override
    public void setContentView(View viewItem) {
        // Precondition: on KitKat and up, every layout passed in must contain an ImageView with id
        // status_title, or setVisibility below throws a NullPointerException. Its parameters are
        // RelativeLayout ones, so it is laid out as a child of a RelativeLayout.
        ImageView statusViewTitle = ((ImageView) viewItem
                .findViewById(R.id.status_title));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarHelper statusBarHelper = new StatusBarHelper(this);
            statusBarHelper.setStatusBarTintEnabled(true);
            // The helper's status-bar height becomes the height of the status_title view, so the
            // space reserved matches the bar on each device.
            int statusBarHeight = statusBarHelper.getConfig().getStatusBarHeight();
            Logger.info("BaseFragmentActivity setContentView status "
                    + statusBarHeight);
            statusViewTitle.setVisibility(View.VISIBLE);
            statusViewTitle
                    .setLayoutParams(new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, statusBarHeight));

        }
        setContentView(viewItem, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

    }

    @Override
    public void setContentView(View viewItem, ViewGroup.LayoutParams layoutParams) {
        super.setContentView(viewItem, layoutParams);
    }
}
