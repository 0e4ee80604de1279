package com.github.mikephil.charting.formatter;

/** Stand-in for MPAndroidChart (not served by any registry): labels looked up by x index. */
public class IndexAxisValueFormatter {
    private final String[] values;

    public IndexAxisValueFormatter(String[] values) {
        this.values = values == null ? new String[0] : values;
    }

    public String getFormattedValue(float value) {
        // Rounds fractions; MPAndroidChart returns empty for them.
        int i = Math.round(value);
        return i >= 0 && i < values.length && values[i] != null ? values[i] : "";
    }
}
