// Stand-in for the MPAndroidChart chart library, not the real one.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {}
