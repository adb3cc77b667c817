/*
 * Draws rings that grow from the view's centre and fade out. start() runs a task that adds a ring,
 * then reposts itself every addInterval ms. Each ring derives its radius and alpha from the time
 * since it was created, through the interpolator. onDraw drops expired rings and redraws every 10
 * ms while any remain. disX, disY and proportion are not used in drawing; they hold placement
 * values that a parent reads back during layout.
 */
package org.mirizo.phone.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.mirizo.phone.util.DensityUtil;

public class WaveView extends View {
    /**
     * Defaults to 0, so rings start from a point unless setInitialRadius is called.
     */
    private float initialRadius;
    private float maxRadius;
    private long duration = 2000;
    private Paint paint;
    private int addInterval = 500;
    private float maxRadiusRate = 0.85f;
    private boolean maxRadiusSet;
    private List<WaveRing> rings = new ArrayList<>();
    private Interpolator interpolator;
    private long lastAddTime;
    private float disX;
    private float disY;
    private float proportion;

    public WaveView(Context context) {
        super(context);
        interpolator = new LinearInterpolator();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
    }

    public WaveView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        interpolator = new LinearInterpolator();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
    }

    public void setStyle(Paint.Style style) {
        paint.setStyle(style);
    }

    private boolean started = false;

    public float getDisX() {
        return disX;
    }

    public void setDisX(float disX) {
        this.disX = disX;
    }

    public float getDisY() {
        return disY;
    }

    public void setDisY(float disY) {
        this.disY = disY;
    }

    public float getProportion() {
        return proportion;
    }

    public void setProportion(float proportion) {
        this.proportion = proportion;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (!maxRadiusSet) {
            // Rings grow to maxRadiusRate of half the shorter side, e.g. 0.85 × 90 / 2 ≈ 38 px for
            // a 90 px view.
            maxRadius = Math.min(w, h) * maxRadiusRate / 2;
        }
    }

    public void setMaxRadiusRate(float rate) {
        this.maxRadiusRate = rate;
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    private Runnable startTask = new Runnable() {
        @Override
        public void run() {
            if (started) {
                addRing();
                postDelayed(startTask, addInterval);
            }
        }
    };

    public void start() {
        if (!started) {
            started = true;
            // Run directly rather than posted, so the first ring exists at once; later rings come
            // from the reposted task.
            startTask.run();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces the size super just set: unspecified dimensions fall back to 30 dp, and AT_MOST
        // caps them at 30 dp.
        setMeasuredDimension(measureSize(widthMeasureSpec), measureSize(heightMeasureSpec));
    }

    private int measureSize(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(DensityUtil.dip2px(getContext(), 30), specSize);
        } else {
            result = DensityUtil.dip2px(getContext(), 30);
        }
        return result;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        Iterator<WaveRing> iterator = rings.iterator();
        while (iterator.hasNext()) {
            WaveRing ring = iterator.next();
            float radius = ring.getRadius();
            // Rings past duration are removed through the iterator while drawing, so the list
            // never keeps finished rings.
            if (System.currentTimeMillis() - ring.startTime < duration) {
                paint.setAlpha(ring.getAlpha());
                paint.setAntiAlias(true);
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
            } else {
                iterator.remove();
            }
        }
        // Keeps redrawing every 10 ms while rings remain; once the list is empty, drawing stops
        // until addRing invalidates again.
        if (rings.size() > 0) {
            postInvalidateDelayed(10);
        }
    }

    public void setInitialRadius(float radius) {
        initialRadius = radius;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setMaxRadius(float radius) {
        this.maxRadius = radius;
        maxRadiusSet = true;
    }

    /**
     * Sets addInterval, the gap in milliseconds between new rings.
     */
    public void setSpeed(int millisecond) {
        this.addInterval = millisecond;
    }

    private void addRing() {
        long now = System.currentTimeMillis();
        // Calls within addInterval of the last ring are ignored, so a faster caller cannot add
        // rings more often.
        if (now - lastAddTime < addInterval) {
            return;
        }
        WaveRing ring = new WaveRing();
        rings.add(ring);
        invalidate();
        lastAddTime = now;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        // A null interpolator falls back to linear, so WaveRing always has one.
        if (this.interpolator == null) {
            this.interpolator = new LinearInterpolator();
        }
    }

    private class WaveRing {
        private long startTime = System.currentTimeMillis();

        int getAlpha() {
            // Alpha tracks radius progress: 255 at initialRadius, 0 at maxRadius.
            float percent = (getRadius() - initialRadius) / (maxRadius - initialRadius);
            return (int) (255 - interpolator.getInterpolation(percent) * 255);
        }

        float getRadius() {
            // With linear timing, 2500 ms into a 5000 ms ring gives 0.5, so the radius is halfway
            // from initialRadius to maxRadius and alpha is about 127.
            float percent = (System.currentTimeMillis() - startTime) * 1.0f / duration;
            float diff = interpolator.getInterpolation(percent) * (maxRadius - initialRadius);
            return initialRadius + diff;
        }
    }
}
