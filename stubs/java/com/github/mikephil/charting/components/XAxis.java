package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

/** Stand-in for MPAndroidChart (not served by any registry): the index axis and its labels. */
public class XAxis {
    /**
     * MPAndroidChart also has BOTH_SIDED, TOP_INSIDE and BOTTOM_INSIDE, missing here.
     */
    public enum XAxisPosition { TOP, BOTTOM }

    public float spaceMin, spaceMax, rotation, granularity = 1f, textSize = 10f;
    public XAxisPosition position = XAxisPosition.TOP;
    public IndexAxisValueFormatter formatter;

    public void setSpaceMin(float v) { spaceMin = v; }
    public void setSpaceMax(float v) { spaceMax = v; }
    public void setLabelRotationAngle(float v) { rotation = v; }
    public void setPosition(XAxisPosition p) { position = p; }
    public void setGranularity(float v) { granularity = v; }
    public void setTextSize(float v) { textSize = v; }
    public void setValueFormatter(IndexAxisValueFormatter f) { formatter = f; }
    public IndexAxisValueFormatter getValueFormatter() { return formatter; }
}
