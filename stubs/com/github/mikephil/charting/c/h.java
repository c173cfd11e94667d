// Stand-in for the MPAndroidChart chart library, not the real one.
package com.github.mikephil.charting.c;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.f.c;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * Inflates its layout; every other method here is empty or returns a zero offset.
 */
public class h extends RelativeLayout {
    public h(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    public void setChartView(Chart<?> chart) {}
    public void a(Entry e, c highlight) {}
    public MPPointF getOffset() { return new MPPointF(0, 0); }
}
