// Stand-in for MPAndroidChart's Highlight (not served by any registry here): a selected value.
// StaticsActvity only clears the selection (highlightValues(null)) and never makes one.
package com.github.mikephil.charting.highlight;

/**
 * Carries no values, unlike the library's Highlight.
 */
public class Highlight {
}
