// Stand-in for com.github.mikephil.charting.utils.ColorTemplate (MPAndroidChart, not served by any
// registry here): the colour list the adapters give their bars.
package com.github.mikephil.charting.utils;

public class ColorTemplate {

    /** Five soft, distinct colours: yellow, green, blue, peach, pink. */
    public static final int[] VORDIPLOM_COLORS = {
            0xFFFFF59D, 0xFFA5D6A7, 0xFF90CAF9, 0xFFFFCC80, 0xFFF48FB1
    };
}
