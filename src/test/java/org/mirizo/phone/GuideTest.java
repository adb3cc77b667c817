/*
 * Checks the guide's swipe-to-scan rule with real touch events on its two-page ViewPager. A swipe
 * on the first page opens nothing, and so does a swipe one pixel shorter than an eighth of the
 * display width on the last page. A swipe of exactly an eighth opens the scan screen in
 * FragmentManagerActivity and finishes the guide.
 */
package org.mirizo.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mirizo.phone.ui.activity.FragmentManagerActivity;
import org.mirizo.phone.ui.activity.GuideActivity;
import org.mirizo.phone.ui.fragment.ScanFragment;
import org.mirizo.phones.R;
import org.robolectric.RobolectricTestRunner;

/**
 * On the guide's last page a left swipe of an eighth of the screen width opens the scan.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    private static void swipeLeft(ViewPager pager, float distance) {
        long now = SystemClock.uptimeMillis();
        // The swipe starts 10 px in from the right edge, so its start point stays inside the
        // pager.
        float from = pager.getWidth() - 10;
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, 100, 0));
        // The up event lands distance pixels left of the down point, and no move events are sent
        // in between.
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, from - distance, 100, 0));
    }

    @Test
    public void aLongEnoughSwipeOnTheLastPageOpensTheScan() {
        GuideActivity guide = Host.start(GuideActivity.class, new Intent(Host.app(), GuideActivity.class));
        ViewPager pager = guide.findViewById(R.id.id_viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        // Integer division rounds down: on a display 480 px wide, eighth is 60 and the shorter
        // swipe is 59.
        int eighth = guide.getWindowManager().getDefaultDisplay().getWidth() / 8;

        swipeLeft(pager, eighth);
        assertNull("the first page does not open the scan", Host.nextStartedActivity());
        // Jumps to the last page without animation, so the pager is already there when the next
        // swipe starts.
        pager.setCurrentItem(1, false);
        swipeLeft(pager, eighth - 1);
        assertNull("a shorter swipe does not open the scan", Host.nextStartedActivity());

        swipeLeft(pager, eighth);
        Intent scan = Host.nextStartedActivity();
        assertEquals(FragmentManagerActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(ScanFragment.class.getName(), scan.getStringExtra("fragment_name"));
        assertTrue(guide.isFinishing());
        // Passes null because this test started no media server; the guide is still destroyed and
        // SSDP and the system properties are cleared.
        Host.shutDown(null);
    }
}
