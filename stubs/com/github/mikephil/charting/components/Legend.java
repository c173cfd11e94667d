// Stand-in for the MPAndroidChart chart library, not the real one.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    public enum LegendVerticalAlignment { TOP, CENTER, BOTTOM }
    public enum LegendHorizontalAlignment { LEFT, CENTER, RIGHT }
    public enum LegendOrientation { HORIZONTAL, VERTICAL }
    public enum LegendForm { NONE, EMPTY, DEFAULT, SQUARE, CIRCLE, LINE }

    /**
     * These setters ignore their argument, unlike the library's Legend, which stores it for
     * layout.
     */
    public void setVerticalAlignment(LegendVerticalAlignment a) {}
    public void setHorizontalAlignment(LegendHorizontalAlignment a) {}
    public void setOrientation(LegendOrientation o) {}
    public void setForm(LegendForm f) {}
    public void a(boolean drawInside) {}
    public void a(float formSize) {}
    public void b(float xEntrySpace) {}
    public void c(float yEntrySpace) {}
    public void e(float yOffset) {}
}
