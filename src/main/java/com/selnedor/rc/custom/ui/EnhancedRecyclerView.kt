/*
 * Extends RecyclerView so that a drag is taken from child views only when its movement passes the
 * touch slop along an axis the layout manager can scroll. That movement is measured from the
 * active pointer's last down position. Down events record the anchor point and pointer id that
 * later move events compare against. setScrollingTouchSlop keeps the local slop in step with the
 * value RecyclerView uses. Other events, and moves once scrolling has started, go straight to
 * RecyclerView's own handling.
 */
package com.selnedor.rc.custom.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.core.view.MotionEventCompat
import androidx.core.view.ViewConfigurationCompat
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

open class EnhancedRecyclerView : RecyclerView {
    /**
     * activePointerId names the pointer whose movement is measured, and downX and downY are its
     * anchor in pixels.
     */
    private val invalidPointerId = -1
    private var activePointerId = invalidPointerId
    private var downX = 0
    private var downY = 0
    /**
     * Starts at the default slop and changes only through setScrollingTouchSlop.
     */
    private var touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    constructor(context: Context) : super(context)

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(context, attrs)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyle: Int
    ) : super(context, attrs, defStyle)

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        val action = MotionEventCompat.getActionMasked(e)
        val pointerIndex =
            MotionEventCompat.getActionIndex(e)
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                activePointerId = MotionEventCompat.getPointerId(e, 0)
                // Adding 0.5 before truncating rounds non-negative coordinates to the nearest
                // pixel, the same rounding used for move positions.
                downX = (e.x + 0.5f).toInt()
                downY = (e.y + 0.5f).toInt()
                return super.onInterceptTouchEvent(e)
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                // A newly landed finger becomes the tracked pointer and resets the anchor, so its
                // movement is measured from where it touched down.
                activePointerId = MotionEventCompat.getPointerId(e, pointerIndex)
                downX = (MotionEventCompat.getX(e, pointerIndex) + 0.5f).toInt()
                downY = (MotionEventCompat.getY(e, pointerIndex) + 0.5f).toInt()
                return super.onInterceptTouchEvent(e)
            }

            MotionEvent.ACTION_MOVE -> {
                val index = MotionEventCompat.findPointerIndex(e, activePointerId)
                // If the tracked pointer is not in this event, the move is not intercepted.
                if (index < 0) {
                    return false
                }

                val x = (MotionEventCompat.getX(e, index) + 0.5f).toInt()
                val y = (MotionEventCompat.getY(e, index) + 0.5f).toInt()
                if (scrollState != RecyclerView.SCROLL_STATE_DRAGGING) {
                    val dx = x - downX
                    val dy = y - downY
                    val canScrollHorizontally =
                        layoutManager?.canScrollHorizontally() ?: false
                    val canScrollVertically =
                        layoutManager?.canScrollVertically() ?: false
                    // Worked example for a vertical list with touchSlop 8: dx 20, dy 5 gives
                    // false, because only the vertical clause can hold and 5 is not above 8, so a
                    // sideways swipe stays with the child. dx 3, dy 12 gives true. When both axes
                    // scroll, passing the slop on either axis is enough.
                    val startScroll =
                        (canScrollHorizontally && abs(dx) > touchSlop
                                && (abs(dx) >= abs(dy) || canScrollVertically)) || (canScrollVertically
                                && abs(dy) > touchSlop
                                && (abs(dy) >= abs(dx) || canScrollHorizontally)
                                )
                    // Even when the slop test passes, RecyclerView's own check must also agree
                    // before the event is intercepted.
                    return startScroll && super.onInterceptTouchEvent(e)
                }
                // Once a drag is under way, RecyclerView alone decides.
                return super.onInterceptTouchEvent(e)
            }
            else -> return super.onInterceptTouchEvent(e)
        }
    }

    /**
     * Slop constants other than these two change only RecyclerView's value and leave touchSlop as
     * it was.
     */
    override fun setScrollingTouchSlop(slopConstant: Int) {
        super.setScrollingTouchSlop(slopConstant)
        val vc = ViewConfiguration.get(context)
        when (slopConstant) {
            TOUCH_SLOP_PAGING -> touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(vc)
            TOUCH_SLOP_DEFAULT -> touchSlop = vc.scaledTouchSlop
        }
    }
}
