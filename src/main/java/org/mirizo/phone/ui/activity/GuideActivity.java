/*
 * Shows a two-page introduction in a pager that only moves when the user swipes, with an
 * IndicatorView that follows the selected page. The page-change listener writes currentPage, and
 * the touch listener reads it together with the horizontal distance between the down and up
 * events. When the last page is swiped left far enough, the scan screen opens in
 * FragmentManagerActivity and the guide finishes. Page images load through ImageLoader, using
 * options built in onCreate before the pager is set up.
 */
package org.mirizo.phone.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.mirizo.phone.ui.fragment.ScanFragment;
import org.mirizo.phone.ui.view.AutoScrollViewPager;
import org.mirizo.phone.ui.view.IndicatorView;
import org.mirizo.phone.ui.view.ViewPagerAdapter;
import org.mirizo.phones.R;

public class GuideActivity extends BaseActivity {

    private int currentPage;
    /**
     * The options turn off memory and disk caching, decode to RGB_565 (2 bytes a pixel instead of
     * 4 for ARGB_8888) and downsample by whole factors, which keeps the full-screen guide images
     * small in memory. The adapter reads this field, so it is assigned before initPager runs.
     */
    public DisplayImageOptions imageOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyStatusBarStyle(GuideActivity.class.getName());
        setContentView(R.layout.activity_guide);

        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .resetViewBeforeLoading(false)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        initPager();

    }

    @SuppressLint("ClickableViewAccessibility")
    private void initPager() {
        final IndicatorView indicatorView = (IndicatorView) findViewById(R.id.id_indicator);
        indicatorView.setChildImageTypeForGuide();
        AutoScrollViewPager vpImages = (AutoScrollViewPager) findViewById(R.id.id_viewpager);
        final GuidePagerAdapter adapter = new GuidePagerAdapter();

        // A limit of 1 keeps the page next to the shown one alive; with two pages, both stay in
        // memory.
        vpImages.setOffscreenPageLimit(1);
        vpImages.setAdapter(adapter);
        // Auto-scroll is stopped, so the pages change only when the user swipes.
        vpImages.stopAutoScroll();
        // The indicator shows as many dots as the adapter has pages, which is 2, and starts on the
        // first one, matching currentPage's initial value of 0.
        indicatorView.setCount(adapter.getCount());
        indicatorView.setPosition(0);
        vpImages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                indicatorView.setPosition(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        vpImages.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint({"NewApi", "ClickableViewAccessibility"})
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The X positions of the down and up events decide the swipe.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // downX and upX are fields of this listener, so the X coordinate saved on
                        // the down event is still there when the matching up event arrives.
                        downX = event.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        upX = event.getX();
                        WindowManager windowManager = (WindowManager) GuideActivity.this
                                .getApplicationContext().getSystemService(
                                        Context.WINDOW_SERVICE);
                        Point outSize = new Point();
                        windowManager.getDefaultDisplay().getSize(outSize);
                        int screenWidth = outSize.x;
                        // Worked example: on a 1080 px wide screen the threshold is 1080/8 = 135
                        // (integer division). On the last page, a swipe from x=900 to x=700 covers
                        // 200 ≥ 135 and opens the main screen; a swipe from 900 to 800 covers only
                        // 100 and does nothing. Rightward swipes give a negative distance and are
                        // ignored, and so are swipes on the first page.
                        if (currentPage == adapter.getCount() - 1
                                && downX - upX > 0) {
                            if (downX - upX >= (screenWidth / 8)) {
                                enterMainScreen();
                            }
                        }
                        break;

                    default:
                        break;
                }
                // Returning false lets the pager still receive the touch, so ordinary paging keeps
                // working alongside this check.
                return false;
            }

            private float downX;

            private float upX;

        });

    }

    @SuppressLint({"ViewHolder", "InflateParams"})
    private class GuidePagerAdapter extends ViewPagerAdapter {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            switch (position) {
                case 0:
                    convertView = inflater.inflate(
                            R.layout.activity_guide_tips_1, null);
                    ImageView ivBgOne = (ImageView) convertView
                            .findViewById(R.id.id_ivBgOne);
                    ImageLoader.getInstance().displayImage(
                            "drawable://" + R.drawable.splash_tip_1, ivBgOne,
                            imageOptions);
                    break;
                case 1:

                    convertView = inflater.inflate(
                            R.layout.activity_guide_tips_2, null);
                    ImageView ivBgTwo = (ImageView) convertView
                            .findViewById(R.id.id_ivBgTwo);
                    ImageLoader.getInstance().displayImage(
                            "drawable://" + R.drawable.splash_tip_2, ivBgTwo,
                            imageOptions);
                    break;
                default:
                    break;
            }
            return convertView;
        }

        @Override
        public int getCount() {
            // The count must match the cases in getView. It also defines the last page that the
            // swipe check in initPager tests against.
            return 2;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Opens ScanFragment with "forscanfragmenttype" set to "type_guide". finish removes the guide,
     * so pressing back on the scan screen does not return to it.
     */
    private void enterMainScreen() {
        Intent scanIntent = new Intent(GuideActivity.this,
                FragmentManagerActivity.class);
        scanIntent.putExtra("fragment_name", ScanFragment.class.getName());
        scanIntent.putExtra("forscanfragmenttype",
                "type_guide");
        startActivity(scanIntent);
        finish();
    }

}
