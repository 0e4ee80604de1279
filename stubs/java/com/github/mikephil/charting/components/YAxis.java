package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart (not served by any registry): a value axis with fixed bounds. */
public class YAxis {
    public enum AxisDependency { LEFT, RIGHT }

    /**
     * Fixed 0–1 until set; MPAndroidChart fits bounds to the data.
     */
    public float min = 0f, max = 1f;
    public int textColor = 0xFF000000;
    public float textSize = 10f;

    public void setAxisMinimum(float min) { this.min = min; }
    public void setAxisMaximum(float max) { this.max = max; }
    public float getAxisMinimum() { return min; }
    public float getAxisMaximum() { return max; }
    public void setTextColor(int color) { this.textColor = color; }
    public void setTextSize(float size) { this.textSize = size; }
}
