// Stand-in for the MPAndroidChart chart library, not the real one.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    public void e(boolean enabled) {}
    public void c(int textColor) {}
    public void f(float textSize) {}
}
