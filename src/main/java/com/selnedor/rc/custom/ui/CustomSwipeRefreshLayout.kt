/*
 * Two input paths feed one pull. Direct touches go through onInterceptTouchEvent, which claims a
 * gesture once it runs along the pull axis past touch slop, and then through onTouchEvent. Nested
 * scrolls add the list's overscroll to pulled. Both paths call drag() while moving and release()
 * at the end. Those calls translate the last child, show or hide the header and pass each state
 * change to the header through setState.
 */
package com.selnedor.rc.custom.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import com.selnedor.rc.util.DensityUtil
import kotlin.math.abs

/**
 * The reader's pull layout around its page list. Pulling the list past its start (down when the
 * horizontal reading mode is on, else to the right) by the trigger distance and letting go starts a
 * refresh: the header (RefreshHeaderView) stays shown and the listener runs until stopRefreshing(). The reader hands
 * its touches to the list itself, so the list's nested scroll past its start pulls the same way.
 */
class CustomSwipeRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    interface OnRefreshListener {
        fun onRefresh()
    }

    interface HeaderStateListener {
        fun onStateChanged(oldState: SwipeState?, newState: SwipeState?)
    }

    interface FooterStateListener {
        fun onStateChanged(oldState: SwipeState?, newState: SwipeState?)
    }

    /**
     * The codes follow the order a pull moves through its states, from 0 to 3.
     */
    enum class SwipeState(val code: Int) { NORMAL(0), PULLING(1), RELEASE_TO_REFRESH(2), REFRESHING(3) }

    /**
     * Added first in init, so it stays child 0 behind the content, which is always the last child.
     */
    private val header = RefreshHeaderView(context)
    /**
     * Example: at density 3 this is 192 px. Since drag halves the finger distance, the finger must
     * travel 384 px to reach RELEASE_TO_REFRESH.
     */
    private val triggerDistance = DensityUtil.dpToPx(64).toFloat()
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var refreshListener: OnRefreshListener? = null
    /**
     * Moves from NORMAL to PULLING to RELEASE_TO_REFRESH to REFRESHING, and returns to NORMAL only
     * through stopRefreshing.
     */
    private var state = SwipeState.NORMAL
    private var enableHorizontalScroll = false
    private var horizontalMode = false
    private var startX = 0f
    private var startY = 0f
    private var dragging = false
    /**
     * Overscroll gathered during one nested scroll, in pixels. It is reset when a nested scroll is
     * accepted and when it stops.
     */
    private var pulled = 0f

    init {
        addView(header, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        header.visibility = View.INVISIBLE
    }

    fun setOnRefreshListener(listener: OnRefreshListener) {
        refreshListener = listener
    }

    /** With horizontal scrolling left to the list, no sideways pull is taken. */
    fun setEnableHorizontalScroll(enable: Boolean) {
        enableHorizontalScroll = enable
    }

    /** The horizontal reading mode pulls down; the other mode pulls to the right. */
    fun setHorizontalMode(horizontalMode: Boolean) {
        this.horizontalMode = horizontalMode
    }

    fun stopRefreshing() {
        dragging = false
        moveContent(0f)
        setState(SwipeState.NORMAL)
    }

    /**
     * While the header is the only child there is no content, and canPull refuses every pull.
     */
    private val content: View? get() = if (childCount > 1) getChildAt(childCount - 1) else null

    private fun pull(ev: MotionEvent) = if (horizontalMode) ev.y - startY else ev.x - startX

    private fun cross(ev: MotionEvent) = if (horizontalMode) ev.x - startX else ev.y - startY

    private fun canPull(): Boolean {
        val child = content ?: return false
        // No new pull can start while refreshing. With horizontal mode off and horizontal
        // scrolling enabled, sideways pulls are left to the list.
        if (state == SwipeState.REFRESHING || (!horizontalMode && enableHorizontalScroll)) return false
        // A pull starts only when the list cannot scroll further back, that is, when it sits at
        // its start.
        return if (horizontalMode) !child.canScrollVertically(-1) else !child.canScrollHorizontally(-1)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                startX = ev.x
                startY = ev.y
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> if (!dragging && canPull()) {
                // Example: with touchSlop 24, moving 30 px along the pull axis and 10 px across
                // claims the gesture (30 > 24 and 30 > 10). Moving 30 px along and 40 px across
                // does not.
                dragging = pull(ev) > touchSlop && pull(ev) > abs(cross(ev))
            }
        }
        // Once this returns true, the child gets a cancel and the rest of the gesture comes to
        // onTouchEvent.
        return dragging
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // When no child took the down event, returning true for ACTION_DOWN only when a pull could
        // start lets this layout receive the moves that follow.
        if (!dragging && !onInterceptTouchEvent(ev)) return ev.actionMasked == MotionEvent.ACTION_DOWN && canPull()
        when (ev.actionMasked) {
            MotionEvent.ACTION_MOVE -> drag(pull(ev))
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> release()
        }
        return true
    }

    private fun drag(distance: Float) {
        // Halving gives the pull resistance; moving back past the start point clamps to 0 instead
        // of pushing the content the other way.
        val offset = (distance / 2).coerceAtLeast(0f)
        moveContent(offset)
        setState(if (offset >= triggerDistance) SwipeState.RELEASE_TO_REFRESH else SwipeState.PULLING)
    }

    private fun release() {
        dragging = false
        // Only a release past the trigger starts a refresh. The content then stays offset by
        // exactly triggerDistance until stopRefreshing.
        if (state == SwipeState.RELEASE_TO_REFRESH) {
            moveContent(triggerDistance)
            setState(SwipeState.REFRESHING)
            refreshListener?.onRefresh()
        } else stopRefreshing()
    }

    /**
     * The same conditions as canPull, except the start-of-list check, because the overscroll
     * itself shows the list is at its start.
     */
    override fun onStartNestedScroll(child: View, target: View, axes: Int): Boolean =
        state != SwipeState.REFRESHING && !(!horizontalMode && enableHorizontalScroll) &&
            axes and (if (horizontalMode) SCROLL_AXIS_VERTICAL else SCROLL_AXIS_HORIZONTAL) != 0

    override fun onNestedScrollAccepted(child: View, target: View, axes: Int) {
        super.onNestedScrollAccepted(child, target, axes)
        pulled = 0f
    }

    /** Scrolling back while pulled first takes back the pull. */
    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray) {
        val back = if (horizontalMode) dy else dx
        // Does nothing when no pull is held, or when the scroll is not heading back.
        if (pulled <= 0 || back <= 0) return
        // Example: with pulled 50 and back 80, 50 is used and reported consumed, pulled drops to
        // 0, and the remaining 30 scrolls the list.
        val used = minOf(back.toFloat(), pulled)
        pulled -= used
        // Index 1 is the y slot and index 0 the x slot, matching the pull axis.
        consumed[if (horizontalMode) 1 else 0] = used.toInt()
        drag(pulled)
    }

    override fun onNestedScroll(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int) {
        val past = if (horizontalMode) dyUnconsumed else dxUnconsumed
        // A negative unconsumed value means the list tried to scroll past its start; subtracting
        // it grows the pull, so dyUnconsumed -12 adds 12.
        if (past >= 0) return
        pulled -= past
        drag(pulled)
    }

    override fun onStopNestedScroll(child: View) {
        super.onStopNestedScroll(child)
        // release() then chooses between starting a refresh and snapping back.
        if (pulled > 0) release()
        pulled = 0f
    }

    /**
     * The content moves only along the pull axis, and the other axis is reset to 0, so switching
     * modes leaves no stray offset.
     */
    private fun moveContent(offset: Float) {
        content?.translationX = if (horizontalMode) 0f else offset
        content?.translationY = if (horizontalMode) offset else 0f
        header.visibility = if (offset > 0) View.VISIBLE else View.INVISIBLE
    }

    private fun setState(newState: SwipeState) {
        // Only real changes reach the header, so repeated drag() calls in the same state do not
        // notify it again.
        if (newState == state) return
        val old = state
        state = newState
        header.onStateChanged(old, newState)
    }
}
