// Stand-in for the MPAndroidChart chart library, not the real one.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    public BarEntry(float x, float y) { super(x, y); }
}
