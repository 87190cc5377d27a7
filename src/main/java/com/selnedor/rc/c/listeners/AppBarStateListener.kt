package com.selnedor.rc.c.listeners

import com.google.android.material.appbar.AppBarLayout
import com.selnedor.rc.states.AnimationState
import kotlin.math.abs

abstract class AppBarStateListener : AppBarLayout.OnOffsetChangedListener {

    /**
     * Starts as IDLE, so the first offset of 0 or of the full range always reports EXPANDED or
     * COLLAPSED once.
     */
    private var currentState = AnimationState.IDLE

    /**
     * This method you must implement in your child class.
     *
     * @param appBarLayout The layout instance
     * @param state The new state of the layout
     * @param verticalOffset The current vertical offset of the layout in pixels
     */
    abstract fun onStateChanged(appBarLayout: AppBarLayout, state: AnimationState, verticalOffset: Int)

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        // Reports only transitions; repeated offsets in the same state produce no callback.
        currentState = when {
            verticalOffset == 0 -> {
                if (currentState != AnimationState.EXPANDED)
                    onStateChanged(appBarLayout, AnimationState.EXPANDED, verticalOffset)

                AnimationState.EXPANDED
            }
            // The offset is zero or negative while scrolling up, so its absolute value is compared
            // against the full scroll range.
            abs(verticalOffset) >= appBarLayout.totalScrollRange -> {
                if (currentState != AnimationState.COLLAPSED)
                    onStateChanged(appBarLayout, AnimationState.COLLAPSED, verticalOffset)

                AnimationState.COLLAPSED
            }
            else -> {
                // Leaving an end state reports the direction first, then IDLE, so one offset can
                // fire two callbacks.
                if (currentState == AnimationState.COLLAPSED) onStateChanged(appBarLayout, AnimationState.EXPANDING, verticalOffset)
                if (currentState == AnimationState.EXPANDED) onStateChanged(appBarLayout, AnimationState.COLLAPSING, verticalOffset)
                if (currentState != AnimationState.IDLE) onStateChanged(appBarLayout, AnimationState.IDLE, verticalOffset)

                AnimationState.IDLE
            }
        }
    }

}
