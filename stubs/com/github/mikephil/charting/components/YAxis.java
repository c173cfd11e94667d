// Stand-in for the MPAndroidChart chart library, not the real one.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum YAxisLabelPosition { OUTSIDE_CHART, INSIDE_CHART }

    public void setPosition(YAxisLabelPosition p) {}
    public void g(float spaceTop) {}
    public void d(boolean enabled) {}
}
