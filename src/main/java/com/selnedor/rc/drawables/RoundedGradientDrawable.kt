/*
 * Sets a GradientDrawable's corner radius to half its height on every bounds change, so a
 * 40-pixel-tall shape gets radius 20 and rounded pill ends.
 */
package com.selnedor.rc.drawables

import android.graphics.Rect
import android.graphics.drawable.GradientDrawable

class RoundedGradientDrawable : GradientDrawable() {
    private var radiusFixed = false

    override fun onBoundsChange(bounds: Rect?) {
        super.onBoundsChange(bounds)
        bounds ?: return
        if (!radiusFixed) {
            cornerRadius = (bounds.bottom - bounds.top) / 2.0f
        }
    }
}
