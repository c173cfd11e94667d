// Stand-in for the MPAndroidChart chart library, not the real one.
package com.github.mikephil.charting.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds fixed colour tables, and createColors copies any int array into a list of boxed colours in
 * the same order.
 */
public class ColorTemplate {
    public static final int[] a = { 0xFFCF4A4A, 0xFFE8A33D, 0xFF5A9E6F, 0xFF3D6FB4, 0xFF8C5AA8 };
    public static final int[] b = { 0xFFF2B134, 0xFFED553B, 0xFF47AB6C, 0xFF0894A1, 0xFF6C4F8C };
    public static final int[] c = { 0xFFB5D8EB, 0xFFF4C7C3, 0xFFD5E8C4, 0xFFFCE3B0, 0xFFD9C8E6 };
    public static final int[] d = { 0xFFE53935, 0xFF43A047, 0xFF1E88E5, 0xFFFDD835, 0xFF8E24AA };
    public static final int[] e = { 0xFF7FB77E, 0xFFF7D59C, 0xFFF4A582, 0xFF92C5DE, 0xFFC2A5CF };
    public static final int[] f = { 0xFF26A69A, 0xFFFFA726, 0xFFEF5350, 0xFF5C6BC0, 0xFF8D6E63 };

    public static int getHoloBlue() { return 0xFF33B5E5; }

    public static List<Integer> createColors(int[] colors) {
        List<Integer> list = new ArrayList<>();
        for (int color : colors) list.add(color);
        return list;
    }
}
