// Stand-in for com.github.mikephil.charting.components.XAxis (MPAndroidChart, not served by any
// registry here): where a BarChart writes the bar labels and whether it draws vertical grid lines.
package com.github.mikephil.charting.components;

public class XAxis {

    public enum XAxisPosition {
        TOP, BOTTOM
    }

    private XAxisPosition position = XAxisPosition.BOTTOM;
    private boolean drawGridLines = true;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }

    /** Accepted for the callers; this chart always writes every label. */
    public void setSpaceBetweenLabels(int characters) {
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }
}
