// Stand-in for the MPAndroidChart chart library, not the real one.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * Only the value formatter is stored here; every other setter ignores its argument, unlike the
 * library's axis, which keeps these settings.
 */
public abstract class AxisBase extends ComponentBase {
    private IAxisValueFormatter valueFormatter;

    public void setValueFormatter(IAxisValueFormatter f) { valueFormatter = f; }
    public IAxisValueFormatter getValueFormatter() { return valueFormatter; }

    public void a(boolean drawGridLines) {}
    public void a(float granularity) {}
    public void a(int labelCount) {}
    public void a(int labelCount, boolean force) {}
    public void b(float axisMinimum) {}
}
