/*
 * Turns RecyclerView scroll callbacks into a single offset for a subclass's onMoved. The offset is
 * clamped to between 0 and the theme's action bar height in pixels, which the constructor resolves
 * once.
 */
package xyz.telvotec.services.core.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;

import xyz.telvotec.services.owners.R;

/**
 * Reports the list's scroll offset, clamped between 0 and the action bar's height, on every
 * scroll.
 */
public abstract class ScrollListener extends RecyclerView.OnScrollListener {

    private final int actionBarHeight;

    public ScrollListener(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.actionBarSize, value, true);
        actionBarHeight = TypedValue.complexToDimensionPixelSize(value.data,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // With a 168 px bar, offsets 0, 90 and 500 report 0, 90 and 168.
        onMoved(Math.max(0, Math.min(actionBarHeight, recyclerView.computeVerticalScrollOffset())));
    }

    public abstract void onMoved(int offset);
}
