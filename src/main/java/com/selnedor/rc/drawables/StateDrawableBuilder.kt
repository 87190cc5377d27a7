/*
 * Assembles a StateListDrawable for the selected, focus-like and default states. A non-zero icon
 * resource ID takes priority over a stored Drawable and becomes a BitmapPlaceholderDrawable that
 * loads lazily. The focus entry is registered for the focused, pressed and activated states. The
 * empty default state is added last.
 */
package com.selnedor.rc.drawables

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable

class StateDrawableBuilder(private val context: Context) {
    private var selectedDrawable: Drawable? = null
    private var focusDrawable: Drawable? = null
    private var normalDrawable: Drawable? = null
    private var focusIconRes: Int?= null
    private var normalIconRes: Int? = null
    private var selectedIconRes: Int? = null

    /**
     * Presets the default-state icon; this is the only place normalIconRes is assigned.
     */
    constructor(context: Context, normalRes: Int) : this(context) {
        this.normalIconRes = normalRes
    }


    fun setFocusIconRes(resId: Int): StateDrawableBuilder {
        this.focusIconRes = resId
        return this
    }

    fun setSelectedIconRes(resId: Int): StateDrawableBuilder {
        this.selectedIconRes = resId
        return this
    }

    fun build() : StateListDrawable {
        val drawable = StateListDrawable()

        // A zero ID counts as unset, because zero is never a valid Android resource ID.
        if (selectedIconRes != null && selectedIconRes != 0) {
            drawable.addState(intArrayOf(android.R.attr.state_selected), BitmapPlaceholderDrawable(context, selectedIconRes!!))
        } else if (selectedDrawable != null){
            drawable.addState(intArrayOf(android.R.attr.state_selected), selectedDrawable)
        }
        if (focusIconRes != null && focusIconRes != 0) {
            // Three separate placeholder instances are created, and each loads its own bitmap when
            // it is first drawn.
            drawable.addState(intArrayOf(android.R.attr.state_focused), BitmapPlaceholderDrawable(context, focusIconRes!!))
            drawable.addState(intArrayOf(android.R.attr.state_pressed), BitmapPlaceholderDrawable(context, focusIconRes!!))
            drawable.addState(intArrayOf(android.R.attr.state_activated), BitmapPlaceholderDrawable(context, focusIconRes!!))
        } else if (focusDrawable != null){
            drawable.addState(intArrayOf(android.R.attr.state_focused), focusDrawable)
            drawable.addState(intArrayOf(android.R.attr.state_pressed), focusDrawable)
            drawable.addState(intArrayOf(android.R.attr.state_activated), focusDrawable)
        }
        // Added last because StateListDrawable picks the first match and the empty state set
        // matches anything.
        if (normalIconRes != null && normalIconRes != 0) {
            drawable.addState(intArrayOf(), BitmapPlaceholderDrawable(context, normalIconRes!!))
        } else if (normalDrawable != null){
            drawable.addState(intArrayOf(), normalDrawable)
        }
        // Only the stored Drawables are cleared; the resource IDs stay, so calling build again
        // still yields the icon-based states.
        focusDrawable = null
        selectedDrawable = null
        normalDrawable = null
        return drawable
    }
}
