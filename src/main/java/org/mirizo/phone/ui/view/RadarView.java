/*
 * Draws a square radar: translucent rings that grow from the centre and fade, a centred bitmap,
 * and a sweep gradient that rotates. Two self-reposting runnables drive it. rotateTask turns the
 * sweep by rotateStep degrees every 15 ms and, once startScan has set scanning, reports progress
 * to the ScanningListener. addRingTask adds a ring every addInterval ms. Each ring's radius and
 * alpha come from wall-clock time since it was created, so drawing needs no per-frame state beyond
 * the ring list; stopScan removes both runnables.
 */
package org.mirizo.phone.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.mirizo.phone.util.Logger;
import org.mirizo.phones.R;

public class RadarView extends View {
    private Matrix rotationMatrix = new Matrix();
    private Paint fillPaint;
    private Paint bitmapPaint;
    private Paint shaderPaint;
    private boolean scanning = false;
    private float minRadius;
    private float maxRadius;
    private int maxScanItemCount;
    /**
     * Lifetime of each ring in ms: drawRings drops rings older than this, and a ring's radius
     * fraction is its elapsed time over this value.
     */
    private long ringDuration = 4000;
    private List<ScanRing> rings = new ArrayList<>();
    private boolean started = false;
    private long addInterval = 700;
    private float maxRadiusRate = 0.85f;
    private int rotateStep = 5;
    private Bitmap scanBitmap;
    private int diameter;
    private boolean maxRadiusSet;
    private int height;
    private float rotation;
    private int tickCount;
    private int scannedCount;
    /**
     * Only ratios[0] is read here; it sets minRadius and half the bitmap's side, e.g. 4/15 of a
     * 300 px view is 80 px.
     */
    private static float[] ratios = {4f / 15, 1f / 3, 2f / 5, 7f / 15};
    private Shader sweepShader;
    private Runnable rotateTask = new Runnable() {
        @Override
        public void run() {
            // Kept within 0–359; with a step of 5 it wraps to 0 after 72 ticks.
            rotation = (rotation + rotateStep) % 360;
            // The matrix accumulates the same step around the centre, so its angle stays equal to
            // rotation.
            rotationMatrix.postRotate(rotateStep, diameter / 2, height / 2);
            invalidate();
            // Reposted on every tick whether or not a scan is running; only removeCallbacks in
            // stopScan ends the loop.
            postDelayed(rotateTask, 15);
            if (scanning) {
                // A progress event goes out every rotateStep-th tick (every fifth tick, 25° of
                // sweep, with the default step), each with the next index and the current angle,
                // until maxScanItemCount events are sent; after that onScanFinished is called on
                // each later tick while scanning stays true.
                if (scanningListener != null && tickCount % rotateStep == 0 && scannedCount < maxScanItemCount) {
                    scanningListener.onScanProgress(scannedCount, rotation);
                    scannedCount++;
                } else if (scanningListener != null && scannedCount == maxScanItemCount) {
                    scanningListener.onScanFinished();
                }
                tickCount++;
            }
        }
    };
    private Runnable addRingTask = new Runnable() {
        @Override
        public void run() {
            if (started) {
                addRing();
                postDelayed(addRingTask, addInterval);
            }
        }
    };
    private LinearOutSlowInInterpolator interpolator;
    private long lastAddTime;
    private ScanningListener scanningListener;

    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        interpolator = new LinearOutSlowInInterpolator();
        initPaints();
        // diameter is still 0 here, so minRadius starts at 0, and maxRadius is replaced by
        // onSizeChanged unless setMaxRadius was called.
        minRadius = diameter * ratios[0];
        maxRadius = diameter;
        startAddingRings();
        post(rotateTask);
    }

    public void setScanningListener(ScanningListener listener) {
        scanningListener = listener;
    }

    private void initPaints() {
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.parseColor("#03ffffff"));
        bitmapPaint = new Paint();
        bitmapPaint.setColor(Color.WHITE);
        bitmapPaint.setAntiAlias(true);
        shaderPaint = new Paint();
        shaderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        shaderPaint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both dimensions come from the width spec, so the view is kept square.
        setMeasuredDimension(measureSize(widthMeasureSpec), measureSize(widthMeasureSpec));
        diameter = getMeasuredWidth();
        height = getMeasuredHeight();
        diameter = height = Math.min(diameter, height);
        scanBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.scan_pic);
        // With null positions the five colours sit evenly at 0, 0.25, 0.5, 0.75 and 1, so only the
        // last quarter of the circle shades from transparent into the final colour, forming the
        // sweep's tail.
        sweepShader = new SweepGradient(diameter / 2, height / 2,
                new int[]{Color.TRANSPARENT, Color.TRANSPARENT, Color.TRANSPARENT, Color.TRANSPARENT,
                        Color.parseColor("#00ffb4")},
                null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!maxRadiusSet) {
            // Unless setMaxRadius fixed it, rings grow to 0.6 of the shorter side, e.g. 180 px for
            // a 300 px view, more than its 150 px half-width.
            maxRadius = Math.min(w, h) * 0.6f;
        }
    }

    public void setMaxRadius(float radius) {
        this.maxRadius = radius;
        maxRadiusSet = true;
    }

    public void setMaxRadiusRate(float rate) {
        this.maxRadiusRate = rate;
    }

    /**
     * EXACTLY uses the given size, AT_MOST caps it at 300 px, and UNSPECIFIED falls back to 300
     * px.
     */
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

    @Override
    protected void onDraw(Canvas canvas) {
        drawRings(canvas);
        drawScanBitmap(canvas);
        drawSweep(canvas);
    }

    private void drawRings(Canvas canvas) {
        Iterator<ScanRing> iterator = rings.iterator();
        while (iterator.hasNext()) {
            ScanRing ring = iterator.next();
            float radius = ring.getRadius();
            // Expired rings are removed through the iterator while drawing, so the list shrinks
            // without a separate cleanup pass.
            if (System.currentTimeMillis() - ring.startTime < ringDuration) {
                fillPaint.setAlpha(ring.getAlpha());
                fillPaint.setAntiAlias(true);
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, fillPaint);
            } else {
                iterator.remove();
            }
        }
        // While any ring is alive the view redraws after 10 ms, which animates the rings
        // independently of rotateTask.
        if (rings.size() > 0) {
            postInvalidateDelayed(10);
        }
    }

    private void drawSweep(Canvas canvas) {
        canvas.save();
        shaderPaint.setShader(sweepShader);
        // The shader itself is fixed; concatenating the accumulated matrix rotates it, and
        // save/restore keep that rotation from reaching later drawing.
        canvas.concat(rotationMatrix);
        canvas.drawCircle(diameter / 2, height / 2, diameter / 2, shaderPaint);
        canvas.restore();
    }

    private void drawScanBitmap(Canvas canvas) {
        // The bitmap is scaled into a square centred on the view with half-side diameter × 4/15;
        // for 300 px that is the rectangle 70,70 to 230,230.
        canvas.drawBitmap(scanBitmap, null, new Rect((int) (diameter / 2 - diameter * ratios[0]), (int) (height / 2 - diameter * ratios[0]),
                (int) (diameter / 2 + diameter * ratios[0]), (int) (height / 2 + diameter * ratios[0])), bitmapPaint);
    }

    public void setMaxScanItemCount(int maxScanItemCount) {
        this.maxScanItemCount = maxScanItemCount;
    }

    public void startScan() {
        scanning = true;
    }

    public void startAddingRings() {
        // The guard makes repeated calls harmless; RadarViewGroup calls this on every layout pass,
        // and each unguarded call would start another chain of addRingTask posts.
        if (!started) {
            started = true;
            addRingTask.run();
        }
    }

    private class ScanRing {
        private long startTime = System.currentTimeMillis();

        int getAlpha() {
            // Alpha follows radius progress: 255 at minRadius, falling to 0 as the radius reaches
            // maxRadius.
            float percent = (getRadius() - minRadius) / (maxRadius - minRadius);
            return (int) (255 - interpolator.getInterpolation(percent) * 255);
        }

        float getRadius() {
            // Fraction of the lifetime elapsed, e.g. 2000 ms into a 4000 ms ring gives 0.5 before
            // the interpolator eases it.
            float percent = (System.currentTimeMillis() - startTime) * 1.0f / ringDuration;
            return minRadius + interpolator.getInterpolation(percent) * (maxRadius - minRadius);
        }
    }

    private void addRing() {
        long now = System.currentTimeMillis();
        // Skips the add if the last ring is younger than addInterval, so extra calls cannot bunch
        // rings together.
        if (now - lastAddTime < addInterval) {
            return;
        }
        ScanRing ring = new ScanRing();
        rings.add(ring);
        invalidate();
        lastAddTime = now;
    }

    public void stopScan() {
        Logger.info("RadarView  stopScan");
        // Both loops stop, but started stays true, so a later startAddingRings does not restart
        // the ring loop.
        removeCallbacks(rotateTask);
        removeCallbacks(addRingTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public interface ScanningListener {
        void onScanFinished();

        void onScanProgress(int dataIndex, float rotation);
    }
}
