// Stand-in for MPAndroidChart's Description (not served by any registry here): whether the chart
// shows a description. The stand-in PieChart draws none, and StaticsActvity turns it off.
package com.github.mikephil.charting.components;

public class Description {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
