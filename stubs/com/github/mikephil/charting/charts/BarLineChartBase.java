// Stand-in for the MPAndroidChart chart library, not the real one.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;

/**
 * Unlike MPAndroidChart, pinch zoom, dragging, scaling, the grid background and the visible value
 * count are ignored here.
 */
public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();

    public BarLineChartBase(Context context) { super(context); }
    public BarLineChartBase(Context context, AttributeSet attrs) { super(context, attrs); }

    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }

    public void b(float left, float top, float right, float bottom) {}
    public void setMaxVisibleValueCount(int count) {}
    public void setPinchZoom(boolean enabled) {}
    public void setDrawGridBackground(boolean enabled) {}
    public void setDragEnabled(boolean enabled) {}
    public void setScaleEnabled(boolean enabled) {}

    /** The x axis's value formatter, where the screen set one, gives the entry's x label. */
    @Override
    protected String xLabel(Entry entry) {
        return xAxis.getValueFormatter() == null ? super.xLabel(entry)
                : xAxis.getValueFormatter().getFormattedValue(entry.getX(), xAxis);
    }
}
