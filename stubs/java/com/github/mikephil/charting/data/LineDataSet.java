package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for MPAndroidChart (not served by any registry): a line's points and look. */
public class LineDataSet {
    private final List<Entry> entries;
    private final String label;
    public YAxis.AxisDependency axis = YAxis.AxisDependency.LEFT;
    public int color = 0xFF000000;
    public boolean drawCircles = true, drawValues = true;

    public LineDataSet(List<Entry> entries, String label) {
        // Copies the list (MPAndroidChart keeps the caller's); a null list throws here, not there.
        this.entries = new ArrayList<>(entries);
        this.label = label;
    }

    public List<Entry> getEntries() { return entries; }
    public int getEntryCount() { return entries.size(); }
    public String getLabel() { return label; }
    public void setAxisDependency(YAxis.AxisDependency axis) { this.axis = axis; }
    public void setColor(int color) { this.color = color; }
    public void setDrawCircles(boolean draw) { this.drawCircles = draw; }
    public void setDrawValues(boolean draw) { this.drawValues = draw; }
}
