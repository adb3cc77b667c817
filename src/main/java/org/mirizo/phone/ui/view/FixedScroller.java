/*
 * Scroller that stores a scale factor and makes every startScroll call animate over a fixed 1000
 * ms, whatever duration the caller passes in.
 */
package org.mirizo.phone.ui.view;

import android.content.Context;
import android.widget.Scroller;

public class FixedScroller extends Scroller {
    private double scaleFactor = 1;

    public FixedScroller(Context context) {
        super(context);
    }

    public void setScaleFactor(double scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    // The requested duration is ignored; every scroll takes 1000 ms.
    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, 1000);
    }
}
