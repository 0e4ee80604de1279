package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.OnChartGestureListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Stand-in for MPAndroidChart's LineChart (not served by any registry): a view that keeps its data,
 * axes and description and draws the lines plainly, each against its own Y axis, with the X labels
 * of the index formatter. It has no zoom; a double tap reaches the gesture listener.
 */
public class LineChart extends ViewGroup {
    private LineData data;
    private final Description description = new Description();
    private YAxis left = new YAxis(), right = new YAxis();
    private XAxis xAxis = new XAxis();
    private boolean touch = true, pinchZoom;
    private OnChartGestureListener gestureListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector detector;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) { return true; }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (gestureListener != null) gestureListener.onChartDoubleTapped(e);
                return true;
            }
        });
    }

    /**
     * Unlike MPAndroidChart's clear, which only drops the data, this also replaces all three axes,
     * so bounds, colours, spacing and formatter must be set again.
     */
    public void clear() {
        data = null;
        left = new YAxis();
        right = new YAxis();
        xAxis = new XAxis();
        invalidate();
    }

    public Description getDescription() { return description; }
    /**
     * Only stores the data, with no redraw; MPAndroidChart's setData also recalculates the axis
     * ranges from it.
     */
    public void setData(LineData data) { this.data = data; }
    public LineData getData() { return data; }
    public YAxis getAxisLeft() { return left; }
    public YAxis getAxisRight() { return right; }
    public XAxis getXAxis() { return xAxis; }
    public void setTouchEnabled(boolean enabled) { touch = enabled; }
    // This chart neither zooms nor drags, so these settings change nothing.
    public void setScaleEnabled(boolean enabled) { }
    public void setDragEnabled(boolean enabled) { }
    public void setDoubleTapToZoomEnabled(boolean enabled) { }
    public void setPinchZoom(boolean enabled) { pinchZoom = enabled; }
    public boolean isPinchZoomEnabled() { return pinchZoom; }
    /**
     * Fixed at true, while MPAndroidChart's answer follows the current zoom.
     */
    public boolean isFullyZoomedOut() { return true; }
    public void setOnChartGestureListener(OnChartGestureListener l) { gestureListener = l; }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touch && detector.onTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        if (w <= 0 || h <= 0) return;
        float pad = Math.min(w, h) * 0.08f, top = pad, bottom = h - pad * 1.5f;
        float x0 = pad * 1.5f, x1 = w - pad * 1.5f;
        paint.setStrokeWidth(1f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFF9E9E9E);
        canvas.drawRect(x0, top, x1, bottom, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(Math.max(10f, pad * 0.35f));
        // Only each axis's set min and max are labelled; MPAndroidChart fits axes to the data and
        // draws grid lines.
        drawAxisText(canvas, left, 2, top, bottom);
        drawAxisText(canvas, right, x1 + 4, top, bottom);
        if (description.enabled) {
            paint.setColor(description.textColor);
            canvas.drawText(description.text, x1 - paint.measureText(description.text), h - 4, paint);
        }
        if (data == null) return;
        int count = 0;
        for (LineDataSet set : data.getDataSets()) count = Math.max(count, set.getEntryCount());
        // X labels ignore the axis's rotation, position, granularity and text size, which
        // MPAndroidChart uses.
        float span = Math.max(1f, count - 1 + xAxis.spaceMin + xAxis.spaceMax);
        if (xAxis.formatter != null && count > 0) {
            paint.setColor(0xFF000000);
            int step = Math.max(1, count / 6);
            for (int i = 0; i < count; i += step) {
                float x = x0 + (x1 - x0) * (i + xAxis.spaceMin) / span;
                canvas.drawText(xAxis.formatter.getFormattedValue(i), x - pad / 2, bottom + pad * 0.6f, paint);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(2f, pad * 0.04f));
        for (LineDataSet set : data.getDataSets()) {
            YAxis axis = set.axis == YAxis.AxisDependency.LEFT ? left : right;
            float range = axis.max - axis.min == 0 ? 1 : axis.max - axis.min;
            paint.setColor(set.color);
            Entry prev = null;
            // Plain segments only: no circles or values, whatever drawCircles and drawValues say,
            // unlike MPAndroidChart.
            for (Entry e : set.getEntries()) {
                if (prev != null) {
                    canvas.drawLine(x0 + (x1 - x0) * (prev.getX() + xAxis.spaceMin) / span,
                            bottom - (bottom - top) * (prev.getY() - axis.min) / range,
                            x0 + (x1 - x0) * (e.getX() + xAxis.spaceMin) / span,
                            bottom - (bottom - top) * (e.getY() - axis.min) / range, paint);
                }
                prev = e;
            }
        }
        paint.setStyle(Paint.Style.FILL);
    }

    private void drawAxisText(Canvas canvas, YAxis axis, float x, float top, float bottom) {
        paint.setColor(axis.textColor);
        canvas.drawText(String.format("%.1f", axis.max), x, top + paint.getTextSize(), paint);
        canvas.drawText(String.format("%.1f", axis.min), x, bottom, paint);
    }

    /**
     * Writes the chart as a PNG to the external storage folder pathOnSD under the name title.png,
     * at the view's current size.
     */
    public boolean saveToPath(String title, String pathOnSD) {
        int w = getWidth() > 0 ? getWidth() : 1280, h = getHeight() > 0 ? getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (getBackground() != null) getBackground().draw(canvas); else canvas.drawColor(0xFFFFFFFF);
        draw(canvas);
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + pathOnSD);
        if (!dir.exists() && !dir.mkdirs()) return false;
        try (OutputStream out = new FileOutputStream(new File(dir, title + ".png"))) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
