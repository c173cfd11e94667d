// Stand-in for the MPAndroidChart chart library, not the real one.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends IDataSet<? extends Entry>> {
    private final List<T> dataSets;

    public ChartData(List<T> dataSets) { this.dataSets = new ArrayList<>(dataSets); }

    public List<T> getDataSets() { return dataSets; }
    public int getDataSetCount() { return dataSets.size(); }
    /**
     * An index out of range throws here, where the library's ChartData returns null.
     */
    public T getDataSetByIndex(int index) { return dataSets.get(index); }
    public void b(float valueTextSize) {}
}
