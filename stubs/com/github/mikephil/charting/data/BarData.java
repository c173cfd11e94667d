// Stand-in for the MPAndroidChart chart library, not the real one.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import java.util.List;

public class BarData extends ChartData<IBarDataSet> {
    public BarData(List<IBarDataSet> dataSets) { super(dataSets); }

    public int d() { return getDataSetCount(); }
    public IBarDataSet a(int index) { return getDataSetByIndex(index); }
    public void a(float barWidth) {}
    public void b() {}
}
