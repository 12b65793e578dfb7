// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves and which is a renderer:
// a y axis's settings, kept as given.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
