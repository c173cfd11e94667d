// Stand-in for the MPAndroidChart chart library, not the real one.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> implements IDataSet<T> {
    private List<T> values;
    private final String label;
    private List<Integer> colors = new ArrayList<>();

    /**
     * A null list stays null here, so getEntryCount throws; the library's DataSet swaps null for
     * an empty list.
     */
    public DataSet(List<T> values, String label) { this.values = values; this.label = label; }

    public List<T> getValues() { return values; }
    public void b(List<T> values) { this.values = values; }
    @Override public String getLabel() { return label; }
    @Override public int getEntryCount() { return values.size(); }
    @Override public T getEntryForIndex(int index) { return values.get(index); }

    public List<Integer> getColors() { return colors; }
    public void a(List<Integer> colors) { this.colors = colors; }
    public void a(int... colors) { this.colors = new ArrayList<>(); for (int c : colors) this.colors.add(c); }
    public void b(int color) { a(color); }

    public void b(boolean drawIcons) {}
    public void c(float value) {}
    public void d(float value) {}
}
