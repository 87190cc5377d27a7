/*
 * Collects colour resource IDs for the selected, pressed and default states through chained
 * setters. build() resolves each one through the context's resources and packs the results into a
 * ColorStateList; a state left unset uses its fallback field or black.
 */
package com.selnedor.rc.colors

import android.content.Context
import android.content.res.ColorStateList

class ColorStateListBuilder(private val context: Context) {
    private var pressedColor: Int? = null
    private var selectedColor: Int? = null
    private var normalColor: Int? = null
    private var normalFallbackColor: Int? = null
    private var pressedFallbackColor: Int? = null
    private var selectedFallbackColor: Int? = null

    fun setNormalColor(color: Int): ColorStateListBuilder {
        normalColor = color
        return this
    }

    fun setPressedColor(color: Int): ColorStateListBuilder {
        pressedColor = color
        return this
    }

    fun setSelectedColor(color: Int): ColorStateListBuilder {
        selectedColor = color
        return this
    }

    fun build(): ColorStateList {
        val selected = selectedColor?.let(context.resources::getColor)
            ?: selectedFallbackColor ?: context.resources.getColor(android.R.color.black)
        val pressed = pressedColor?.let(context.resources::getColor)
            ?: pressedFallbackColor ?: context.resources.getColor(android.R.color.black)
        val normal= normalColor?.let(context.resources::getColor)
            ?: normalFallbackColor ?: context.resources.getColor(android.R.color.black)
        // Order matters: ColorStateList uses the first matching state set, so a view both selected
        // and pressed gets the selected colour. The empty set matches any state, so it must come
        // last as the default.
        val states = arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf(android.R.attr.state_pressed), intArrayOf())
        val colors = intArrayOf(selected, pressed, normal)
        return ColorStateList(states, colors)
    }
}
