// Stand-in for the MPAndroidChart chart library, not the real one.
package com.github.mikephil.charting.animation;

public class Easing {
    public enum EasingOption { Linear, EaseInQuad, EaseOutQuad, EaseInOutQuad, EaseInOutCubic }
}
