/*
 * Stand-in for IndicatorSeekBar of the com.warkiz.widget indicator seek bar library (2.x, not served by Maven
 * Central), written from how the app calls it: a seek bar over min..max in whole steps whose indicator shows a
 * given content view above the thumb while the thumb is dragged; the listener hears every change of progress.
 */
package com.warkiz.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.SeekBar
import kotlin.math.roundToInt

interface OnSeekChangeListener {
    fun onSeeking(seekParams: SeekParams?)
    fun onStartTrackingTouch(seekBar: IndicatorSeekBar?)
    fun onStopTrackingTouch(seekBar: IndicatorSeekBar?)
}

class SeekParams(val seekBar: IndicatorSeekBar, val progress: Int, val fromUser: Boolean)

/** The bubble over the thumb: it shows the content view while the thumb is dragged. */
class Indicator internal constructor(private val seekBar: IndicatorSeekBar) {
    private var contentView: View? = null
    private var popup: PopupWindow? = null

    fun setContentView(view: View) {
        contentView = view
    }

    fun getContentView(): View? = contentView

    internal fun show() {
        val view = contentView ?: return
        if (popup == null) popup = PopupWindow(view, -2, -2)
        popup?.showAsDropDown(seekBar, 0, 0)
        update()
    }

    internal fun update() {
        val window = popup ?: return
        val view = contentView ?: return
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        window.update(seekBar, seekBar.thumbX() - view.measuredWidth / 2, -seekBar.height - view.measuredHeight, -1, -1)
    }

    internal fun hide() {
        popup?.dismiss()
    }
}

class IndicatorSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    private val bar = SeekBar(context)
    private var listener: OnSeekChangeListener? = null
    private var quiet = false
    val indicator = Indicator(this)

    var min: Float = 0f
        set(value) {
            val kept = progress
            field = value
            rangeChanged(kept)
        }
    var max: Float = 100f
        set(value) {
            val kept = progress
            field = value
            rangeChanged(kept)
        }

    val progress: Int get() = min.roundToInt() + bar.progress

    init {
        addView(bar, LayoutParams(-1, -2, Gravity.CENTER_VERTICAL))
        bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, value: Int, fromUser: Boolean) {
                indicator.update()
                if (!quiet) listener?.onSeeking(SeekParams(this@IndicatorSeekBar, progress, fromUser))
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                indicator.show()
                listener?.onStartTrackingTouch(this@IndicatorSeekBar)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                indicator.hide()
                listener?.onStopTrackingTouch(this@IndicatorSeekBar)
            }
        })
    }

    /** Moves the thumb to the nearest step within min..max; the listener hears it when the progress changes. */
    fun setProgress(progress: Float) {
        bar.progress = (progress - min.roundToInt()).roundToInt()
    }

    fun setThumbDrawable(drawable: Drawable?) {
        bar.thumb = drawable
    }

    fun setOnSeekChangeListener(listener: OnSeekChangeListener) {
        this.listener = listener
    }

    internal fun thumbX(): Int =
        bar.paddingLeft + (bar.width - bar.paddingLeft - bar.paddingRight) * bar.progress / maxOf(bar.max, 1)

    /** A new range keeps the progress where it can; it is not reported as a change. */
    private fun rangeChanged(kept: Int) {
        quiet = true
        bar.max = (max.roundToInt() - min.roundToInt()).coerceAtLeast(0)
        bar.progress = kept - min.roundToInt()
        quiet = false
    }
}
