// Stand-in for the MPAndroidChart chart library, not the real one.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.c.h;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.f.c;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import java.text.NumberFormat;

/**
 * Unlike MPAndroidChart, which renders its data graphically, this stub only draws each data set as
 * lines of text. Its touch, highlight and drag settings do nothing, and the one-letter methods
 * have empty bodies.
 */
public abstract class Chart<T extends ChartData<?>> extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private T data;
    private h marker;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final NumberFormat numberFormat = NumberFormat.getInstance();

    public Chart(Context context) { super(context); }
    public Chart(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setData(T data) { this.data = data; invalidate(); }
    public T getData() { return data; }
    public Description getDescription() { return description; }
    public Legend getLegend() { return legend; }
    public void setMarker(h marker) { this.marker = marker; }
    public h getMarker() { return marker; }

    public void a(c[] highlights) {}
    public void a(int durationMillis) {}
    public void a(int durationMillis, Easing.EasingOption easing) {}
    public void c(float left, float top, float right, float bottom) {}
    public void setDragDecelerationFrictionCoef(float coef) {}
    public void setTouchEnabled(boolean enabled) {}
    public void setHighlightPerTapEnabled(boolean enabled) {}
    public void setHighlightPerDragEnabled(boolean enabled) {}

    /** Draws what the chart holds as text: each data set's label, then a line per entry. */
    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) return;
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        float line = paint.getFontSpacing(), y = line;
        for (IDataSet<? extends Entry> set : data.getDataSets()) {
            canvas.drawText(set.getLabel(), 0, y, paint);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry entry = set.getEntryForIndex(i);
                y += line;
                canvas.drawText("    " + xLabel(entry) + ": " + numberFormat.format(entry.getY()), 0, y, paint);
            }
            y += line * 1.5f;
        }
    }

    /** The entry's x label: a pie entry's own label, else its x value. */
    protected String xLabel(Entry entry) {
        return entry instanceof PieEntry ? ((PieEntry) entry).getLabel() : String.valueOf(entry.getX());
    }
}
