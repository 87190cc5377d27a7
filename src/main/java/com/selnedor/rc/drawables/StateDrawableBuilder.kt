package com.selnedor.rc.drawables

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable

/**
 * Builds a StateListDrawable from resource ids, each wrapped in a BitmapPlaceholderDrawable, or
 * from preset drawables.
 */
class StateDrawableBuilder(private val context: Context) {
    private var selectedDrawable: Drawable? = null
    private var focusDrawable: Drawable? = null
    private var normalDrawable: Drawable? = null
    private var focusColorRes: Int?= null
    private var normalColorRes: Int? = null
    private var selectedColorRes: Int? = null

    constructor(context: Context, normalRes: Int) : this(context) {
        this.normalColorRes = normalRes
    }


    fun setFocusColorRes(color: Int): StateDrawableBuilder {
        this.focusColorRes = color
        return this
    }

    fun setSelectedColorRes(color: Int): StateDrawableBuilder {
        this.selectedColorRes = color
        return this
    }

    fun build() : StateListDrawable {
        val drawable = StateListDrawable()

        // A resource id of 0 counts as unset, so the preset drawable is used instead.
        if (selectedColorRes != null && selectedColorRes != 0) {
            drawable.addState(intArrayOf(android.R.attr.state_selected), BitmapPlaceholderDrawable(context, selectedColorRes!!))
        } else if (selectedDrawable != null){
            drawable.addState(intArrayOf(android.R.attr.state_selected), selectedDrawable)
        }
        // Focused, pressed and activated share one image; selected is added first, so it wins when
        // both apply.
        if (focusColorRes != null && focusColorRes != 0) {
            drawable.addState(intArrayOf(android.R.attr.state_focused), BitmapPlaceholderDrawable(context, focusColorRes!!))
            drawable.addState(intArrayOf(android.R.attr.state_pressed), BitmapPlaceholderDrawable(context, focusColorRes!!))
            drawable.addState(intArrayOf(android.R.attr.state_activated), BitmapPlaceholderDrawable(context, focusColorRes!!))
        } else if (focusDrawable != null){
            drawable.addState(intArrayOf(android.R.attr.state_focused), focusDrawable)
            drawable.addState(intArrayOf(android.R.attr.state_pressed), focusDrawable)
            drawable.addState(intArrayOf(android.R.attr.state_activated), focusDrawable)
        }
        // The empty state set matches everything and must be added last, or it hides the states
        // after it.
        if (normalColorRes != null && normalColorRes != 0) {
            drawable.addState(intArrayOf(), BitmapPlaceholderDrawable(context, normalColorRes!!))
        } else if (normalDrawable != null){
            drawable.addState(intArrayOf(), normalDrawable)
        }
        // Preset drawables are cleared after one build so one instance is not shared across lists;
        // resource ids persist.
        focusDrawable = null
        selectedDrawable = null
        normalDrawable = null
        return drawable
    }
}
