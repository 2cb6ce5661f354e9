// Stand-in for MPAndroidChart's Easing (com.github.mikephil.charting, not served by any registry
// here): the easing option StaticsActvity names for the pie's opening animation.
package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption {
        /**
         * Only EaseInOutQuad; the library offers many more.
         */
        EaseInOutQuad;

        /** Eased progress for linear progress t in 0..1. */
        public float ease(float t) {
            return t < 0.5f ? 2 * t * t : 1 - (-2 * t + 2) * (-2 * t + 2) / 2;
        }
    }
}
