/*
 * Keeps one tint view, made on the first setStatusBarTintResource call while tint is enabled. It
 * is added to the top of the window's decor view at the status-bar height from Config. After that,
 * enabling or disabling only changes its visibility. setStatusBarTintEnabled(true) must come
 * before the first resource call, or no view is made.
 */
package org.mirizo.phone.util;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Tints the area under a translucent status bar with a view of the bar's height laid over the top
 * of the window.
 */
public class StatusBarHelper {

    private final Activity activity;
    private final Config config;
    private View tintView;
    /**
     * Read only at the moment a view would be created; later changes take effect through
     * visibility.
     */
    private boolean tintEnabled;

    public StatusBarHelper(Activity activity) {
        this.activity = activity;
        this.config = new Config(activity.getResources());
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        // Before the view exists, this only records the flag.
        tintEnabled = enabled;
        if (tintView != null) {
            tintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    public void setStatusBarTintResource(int resId) {
        // The view is made once; later calls reuse it and only change its background.
        if (tintEnabled && tintView == null) {
            tintView = new View(activity);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, config.getStatusBarHeight(), Gravity.TOP);
            ((ViewGroup) activity.getWindow().getDecorView()).addView(tintView, params);
        }
        // If tint was off at the first call, no view exists and the resource is not applied.
        if (tintView != null) {
            tintView.setBackgroundResource(resId);
        }
    }

    public Config getConfig() {
        return config;
    }

    public static class Config {

        private final int statusBarHeight;

        Config(Resources res) {
            // Looks up the platform's status_bar_height dimension by name. When the id is missing
            // (0), the height is 0 and any tint view has no height.
            int id = res.getIdentifier("status_bar_height", "dimen", "android");
            statusBarHeight = id > 0 ? res.getDimensionPixelSize(id) : 0;
        }

        public int getStatusBarHeight() {
            return statusBarHeight;
        }
    }
}
