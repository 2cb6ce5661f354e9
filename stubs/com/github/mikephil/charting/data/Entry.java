// Stand-in for MPAndroidChart's Entry (not served by any registry here): one value of a chart.
package com.github.mikephil.charting.data;

/**
 * Holds one value; the library's Entry has x and y.
 */
public class Entry {

    private final float value;

    public Entry(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }
}
