package org.mirizo.phone.util;

import android.view.View;
import android.view.animation.AlphaAnimation;

public class AnimationUtil {

    /**
     * Fades the view between two alphas and keeps the end value.
     */
    public static void animateAlpha(View view, float from, float to, long duration) {
        AlphaAnimation animation = new AlphaAnimation(from, to);
        animation.setDuration(duration);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }
}
