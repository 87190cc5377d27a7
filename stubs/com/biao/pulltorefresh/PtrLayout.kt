/*
 * Stand-in for PtrLayout of the pull-to-refresh library com.biao.pulltorefresh (not served by Maven Central),
 * written from how the app calls it: a layout around one list that, pulled down past its header's height
 * at the list's top and let go, shows the header and starts a refresh until onRefreshComplete().
 */
package com.biao.pulltorefresh

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

interface OnRefreshListener {
    fun onRefresh()
}

interface PtrHandler {
    fun onPercent(offset: Float)
    fun onRefreshBegin()
    fun onRefreshEnd()
}

class PtrLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private var header: View? = null
    private var refreshListener: OnRefreshListener? = null
    private var ptrHandler: PtrHandler? = null
    private var refreshing = false
    private var dragging = false
    private var startX = 0f
    private var startY = 0f
    private var offset = 0f
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    fun setOnPullDownRefreshListener(listener: OnRefreshListener) {
        refreshListener = listener
    }

    fun setHeaderPtrHandler(handler: PtrHandler) {
        ptrHandler = handler
    }

    fun setHeaderView(view: View) {
        header?.let { removeView(it) }
        header = view
        addView(view, 0, LayoutParams(-1, -2))
        moveTo(offset)
    }

    fun isRefreshing(): Boolean = refreshing

    fun onRefreshComplete() {
        refreshing = false
        moveTo(0f)
        ptrHandler?.onRefreshEnd()
    }

    private val content: View? get() = (0 until childCount).map { getChildAt(it) }.lastOrNull { it !== header }

    /** The pull that starts a refresh: the header's height, at least 48dp. */
    private val trigger: Float get() = maxOf(header?.height ?: 0, (48 * resources.displayMetrics.density).toInt()).toFloat()

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                startX = ev.x
                startY = ev.y
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> if (!dragging && !refreshing && content?.canScrollVertically(-1) == false) {
                dragging = ev.y - startY > touchSlop && ev.y - startY > abs(ev.x - startX)
            }
        }
        return dragging
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (!dragging && !onInterceptTouchEvent(ev)) return ev.actionMasked == MotionEvent.ACTION_DOWN && !refreshing
        when (ev.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                moveTo(((ev.y - startY) / 2).coerceAtLeast(0f))
                ptrHandler?.onPercent(offset / trigger)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dragging = false
                if (offset >= trigger) {
                    refreshing = true
                    moveTo(trigger)
                    ptrHandler?.onRefreshBegin()
                    refreshListener?.onRefresh()
                } else moveTo(0f)
            }
        }
        return true
    }

    private fun moveTo(y: Float) {
        offset = y
        content?.translationY = y
        header?.let { it.translationY = y - it.height }
        header?.visibility = if (y > 0) View.VISIBLE else View.INVISIBLE
    }
}
