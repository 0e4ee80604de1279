package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart (not served by any registry): the chart's description text. */
public class Description {
    public boolean enabled = true;
    public String text = "";
    public int textColor = 0xFF000000;
    /**
     * The stub chart ignores textSize and position, which MPAndroidChart uses.
     */
    public float textSize = 8f;
    public float x, y;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public void setText(String text) { this.text = text; }
    public String getText() { return text; }
    public void setTextColor(int color) { this.textColor = color; }
    public void setTextSize(float size) { this.textSize = size; }
    public void setPosition(float x, float y) { this.x = x; this.y = y; }
}
