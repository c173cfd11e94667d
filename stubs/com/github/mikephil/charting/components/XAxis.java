// Stand-in for the MPAndroidChart chart library, not the real one.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition { TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE }

    public void setPosition(XAxisPosition p) {}
    public void b(boolean drawAxisLine) {}
    public void c(boolean enabled) {}
}
