package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for MPAndroidChart (not served by any registry): the lines a chart shows. */
public class LineData {
    private final List<LineDataSet> sets = new ArrayList<>();
    public int valueTextColor;
    public float valueTextSize;

    public void addDataSet(LineDataSet set) { sets.add(set); }
    public List<LineDataSet> getDataSets() { return sets; }
    public int getDataSetCount() { return sets.size(); }
    /**
     * Only stored; MPAndroidChart passes it to every data set.
     */
    public void setValueTextColor(int color) { valueTextColor = color; }
    public void setValueTextSize(float size) { valueTextSize = size; }
}
