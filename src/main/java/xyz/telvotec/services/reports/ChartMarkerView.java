package xyz.telvotec.services.reports;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.c.h;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.f.c;
import com.github.mikephil.charting.utils.MPPointF;

import xyz.telvotec.services.core.AppResources;
import xyz.telvotec.services.core.util.ApiClient;

/**
 * Custom implementation of the MarkerView.
 */
public class ChartMarkerView extends h {

    private TextView tvContent;

    public ChartMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);

        // this markerview only displays a textview
        tvContent = findViewById(AppResources.Ids.tvContent);
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void a(Entry e, c highlight) {

        tvContent.setText("$ "+ApiClient.formatNumber(e.b(), 0, true, '.')); // set the entry-value as the display text

        // The text is set before the superclass call, so it already holds the new value during
        // that call.
        super.a(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Both offsets are negative. For a 120x40 marker this gives (-60, -40): half the width to
        // the left and the full height up.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
