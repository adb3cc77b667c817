package org.mirizo.phone.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.lang.reflect.Field;

import org.mirizo.phone.util.Logger;

/**
 * A pager that turns to the next page every few seconds until stopAutoScroll; each page turn
 * runs through a FixedScroller.
 */
public class AutoScrollViewPager extends ViewPager {

    private static final long INTERVAL = 3000;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            if (getAdapter() != null && getAdapter().getCount() > 1) {
                setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount(), true);
            }
            postDelayed(this, INTERVAL);
        }
    };

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(this, new FixedScroller(context));
        } catch (ReflectiveOperationException e) {
            Logger.info("AutoScrollViewPager scroller", e);
        }
        postDelayed(nextPage, INTERVAL);
    }

    public void stopAutoScroll() {
        removeCallbacks(nextPage);
    }
}
