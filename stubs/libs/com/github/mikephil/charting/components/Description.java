// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves and which is a renderer:
// the description's settings, kept as given.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
