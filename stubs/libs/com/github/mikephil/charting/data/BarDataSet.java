// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves and which is a renderer:
// the bars of a BarChart.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {
    private float barBorderWidth;

    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }

    public void setBarBorderWidth(float width) {
        barBorderWidth = width;
    }
}
