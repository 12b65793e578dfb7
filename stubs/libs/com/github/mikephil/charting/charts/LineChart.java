// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves and which is a renderer:
// a plain view keeping its LineData and settings.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.LineData;

public class LineChart extends BarLineChartBase<LineData> {
    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
