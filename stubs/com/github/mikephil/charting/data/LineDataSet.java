// Stand-in for the MPAndroidChart chart library, not the real one.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {
    public enum Mode { LINEAR, STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER }

    public LineDataSet(List<Entry> values, String label) { super(values, label); }

    /**
     * Ignores the mode, unlike the library, which stores it.
     */
    public void setMode(Mode mode) {}
    public void a(boolean drawCircleHole) {}
    public void g(int circleColor) {}
}
