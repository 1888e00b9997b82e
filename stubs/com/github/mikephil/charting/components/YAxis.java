// Stand-in for com.github.mikephil.charting.components.YAxis (MPAndroidChart, not served by any
// registry here): the value scale of a BarChart. Only the left axis scales the bars.
package com.github.mikephil.charting.components;

public class YAxis {

    private boolean drawGridLines = true;
    /** NaN until set: the chart then scales to its largest value. */
    private float axisMaxValue = Float.NaN;

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setAxisMaxValue(float max) {
        axisMaxValue = max;
    }

    public float getAxisMaxValue() {
        return axisMaxValue;
    }

    /** Accepted for the callers; bars here always rise from zero. */
    public void setStartAtZero(boolean startAtZero) {
    }
}
