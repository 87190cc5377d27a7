/*
 * Keeps one shared fast-out-slow-in interpolator, built once when the class loads, and a helper
 * that blends two ints by a fraction.
 */
package com.selnedor.rc.custom.ui;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

class InterpolatorHelper {

    static final Interpolator interpolator;

    static {
        // Linear and decelerate instances are created but never kept.
        new LinearInterpolator();
        interpolator = new androidx.interpolator.view.animation.FastOutSlowInInterpolator();
        new DecelerateInterpolator();
    }

    /**
     * Rounds to the nearest int with no clamping: start 10, end 20 and fraction 0.25 give 10 +
     * round(2.5) = 13, and a fraction of 1.5 gives 25.
     */
    static int lerp(int startValue, int endValue, float fraction) {
        return startValue + Math.round(fraction * (endValue - startValue));
    }
}
