// Stand-in for com.github.mikephil.charting.components.Legend (MPAndroidChart, not served by any
// registry here): whether a BarChart names its data sets, in its top right corner.
package com.github.mikephil.charting.components;

public class Legend {

    public enum LegendPosition {
        RIGHT_OF_CHART_INSIDE
    }

    private boolean enabled = true;

    /** Accepted for the callers; the legend is always inside the chart, top right. */
    public void setPosition(LegendPosition position) {
    }

    /** Accepted for the callers; entries use fixed spacing. */
    public void setXEntrySpace(float space) {
    }

    /** Accepted for the callers; entries use fixed spacing. */
    public void setYEntrySpace(float space) {
    }

    /** Accepted for the callers; entries use fixed spacing. */
    public void setYOffset(float offset) {
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
