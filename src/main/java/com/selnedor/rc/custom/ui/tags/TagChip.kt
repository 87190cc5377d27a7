/*
 * Text view for a single tag that changes its text color while it is touched. It uses the click
 * color on down or button press and the normal color on up or cancel. The event is then passed on
 * to the default handling, so clicks still fire.
 */
package com.selnedor.rc.custom.ui.tags

import android.content.Context
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatTextView

/**
 * Tag chip
 */
class TagChip(context: Context) : AppCompatTextView(context) {
    /**
     * Both colors stay 0 (fully transparent) until their setters are called.
     */
    private var normalTextColor: Int = 0
    private var clickTextColor: Int = 0

    init {
        // Being clickable makes the view receive the full touch sequence and lets click listeners
        // fire.
        setupClickable()
    }

    private fun setupClickable() {
        isClickable = true
    }

    private fun updateTextColor(isClick: Boolean) {
        val textColor: Int
        if (isClick) {
            textColor = clickTextColor
        } else {
            textColor = normalTextColor
        }
        setTextColor(textColor)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> updateTextColor(false)
            MotionEvent.ACTION_DOWN -> updateTextColor(true)
            MotionEvent.ACTION_BUTTON_PRESS -> updateTextColor(true)
            else -> {
            }
        }

        return super.onTouchEvent(event)
    }

    fun setClickTextColor(clickTextColor: Int) {
        this.clickTextColor = clickTextColor
    }

    /**
     * Applied at once, unlike the click color, which only shows on the next down event.
     */
    fun setNormalTextColor(normalTextColor: Int) {
        this.normalTextColor = normalTextColor
        setTextColor(normalTextColor)
    }
}
