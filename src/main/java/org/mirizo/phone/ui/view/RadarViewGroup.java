/*
 * Lays out a RadarView (the child with id id_scan_circle) plus, for each data value, a pulsing
 * WaveView placed at the angle where the sweep reached it. setDatas creates the waves and zeroes
 * their angles. onMeasure hands the item count to the radar and starts its scan if data is already
 * set. Each progress callback stores the sweep angle for its index and requests a layout, and
 * onLayout places that wave at the angle, at a distance scaled by its proportion. When every item
 * has been reported, or the data is empty, the OnSuccessListener is notified.
 */
package org.mirizo.phone.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import org.mirizo.phone.util.Logger;
import org.mirizo.phones.R;

public class RadarViewGroup extends ViewGroup implements RadarView.ScanningListener {
    private int diameter;
    private int diameterY;
    private RadarView radarView;
    /**
     * Keys must run from 0 to size − 1: setDatas reads datas.get(i) by position, and a missing key
     * would unbox null.
     */
    private SparseArray<Float> dataValues;
    private int dataCount;
    private int minIndex;
    private WaveView centerWave;
    private OnSuccessListener successListener;
    /**
     * Sweep angle per data index; 0 means not yet reached, which is why onScanProgress stores 1
     * instead of 0.
     */
    private SparseArray<Float> scanValues = new SparseArray<>();
    private Context context;

    public RadarViewGroup(Context context) {
        this(context, null);
        this.context = context;
    }

    public RadarViewGroup(Context context, AttributeSet attr) {
        this(context, attr, 0);
        this.context = context;
    }

    public RadarViewGroup(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        this.context = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureSize(widthMeasureSpec), measureSize(heightMeasureSpec));
        diameter = getMeasuredWidth();
        diameterY = getMeasuredHeight();
        diameter = diameterY = Math.min(diameter, diameterY);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getId() == R.id.id_scan_circle) {
                radarView = (RadarView) child;
                radarView.setScanningListener(this);
                // The scan only starts if setDatas ran before this measure pass; startScan just
                // sets a flag, so repeating it on later passes changes nothing.
                if (dataValues != null && dataValues.size() > 0) {
                    radarView.setMaxScanItemCount(dataValues.size());
                    radarView.startScan();
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        RadarView center = (RadarView) findViewById(R.id.id_scan_circle);
        if (center != null) {
            center.layout(0, 0, center.getMeasuredWidth(), center.getMeasuredHeight());
            // Runs on every layout; the guard in startAddingRings keeps it from starting extra
            // ring loops.
            center.startAddingRings();
        }
        for (int i = 0; i < count; i++) {
            View childView = getChildAt(i);
            if (childView.getId() == R.id.id_scan_circle) {
                continue;
            } else if (scanValues.get(i - 1) != null) {
                // Wave children follow the radar view, so child i belongs to data index i - 1.
                float angle = scanValues.get(i - 1) - 5;
                WaveView waveView = (WaveView) childView;
                waveView.setDisX((float) Math.cos(Math.toRadians(angle)) * waveView.getProportion() * diameter / 2);
                waveView.setDisY((float) Math.sin(Math.toRadians(scanValues.get(i - 1) - 5)) * waveView.getProportion() * diameter / 2);
                // Items still at 0 are not laid out, so they stay unplaced until the sweep reaches
                // them.
                if (scanValues.get(i - 1) != 0) {
                    childView.layout((int) waveView.getDisX() + diameter / 2, (int) waveView.getDisY() + diameterY / 2, (int) waveView.getDisX() + childView.getMeasuredWidth() + diameter / 2, (int) waveView.getDisY() + childView.getMeasuredHeight() + diameterY / 2);
                }
            }
        }
    }

    private int measureSize(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(300, specSize);
        } else {
            result = 300;
        }
        return result;
    }

    /**
     * Does nothing until a measure pass has found the radar child.
     */
    public void stopScan() {
        if (radarView != null) {
            radarView.stopScan();
        }
    }

    public void setDatas(SparseArray<Float> datas) {
        this.dataValues = datas;
        dataCount = datas.size();
        if (dataCount > 0) {
            float min = Float.MAX_VALUE;
            float max = Float.MIN_VALUE;
            for (int i = 0; i < dataCount; i++) {
                float val = datas.get(i);
                if (val < min) {
                    min = val;
                    // minIndex gets the index of the smallest value, and centerWave is that item's
                    // wave.
                    minIndex = i;
                }
                if (val > max) {
                    max = val;
                }
                scanValues.put(i, 0f);
            }
            for (int i = 0; i < dataCount; i++) {
                WaveView waveView = new WaveView(getContext());
                waveView.setDuration(5000);
                waveView.setStyle(Paint.Style.FILL);
                waveView.setColor(Color.WHITE);
                waveView.setInterpolator(new LinearOutSlowInInterpolator());
                waveView.start();
                // Proportion is (value/max + 7) × 0.1, so the largest value gives 0.8 and a value
                // of 0 gives 0.7; values 2 and 4 give 0.75 and 0.8.
                waveView.setProportion((datas.get(i) / max + 7) * 0.1f);
                Logger.info("RadarViewGroup  data :" + (datas.get(i) / max + 7) * 0.1f);
                if (minIndex == i) {
                    centerWave = waveView;
                }
                // onLayout's i − 1 mapping assumes the radar is child 0 and the waves follow in
                // data order.
                addView(waveView);
            }
        } else {
            Logger.info("RadarViewGroup  nodata onsuccess");
            // Empty data counts as success at once, so the listener must be set before setDatas
            // for this call to reach it.
            if (successListener != null) {
                successListener.onSuccess();
            }
        }
    }

    @Override
    public void onScanProgress(int dataIndex, float rotation) {
        // An index reached at exactly 0° is stored as 1 so onLayout does not treat it as
        // unscanned.
        if (rotation == 0) {
            scanValues.put(dataIndex, 1f);
        } else {
            scanValues.put(dataIndex, rotation);
        }
        // The new layout pass lets onLayout move the just-scanned wave into place.
        requestLayout();
    }

    @Override
    public void onScanFinished() {
        if (successListener != null) {
            successListener.onSuccess();
        }
    }

    public void setOnSuccessListener(OnSuccessListener listener) {
        this.successListener = listener;
    }

    public interface OnSuccessListener {
        void onSuccess();
    }
}
