// Stand-in for the MPAndroidChart chart library, not the real one.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import java.util.List;

public class PieData extends ChartData<PieDataSet> {
    public PieData(PieDataSet dataSet) { super(List.of(dataSet)); }

    public void a(IAxisValueFormatter formatter) {}
    public void b(int valueTextColor) {}
}
