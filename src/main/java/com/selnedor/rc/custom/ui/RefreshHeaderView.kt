/*
 * Puts an inflated header layout inside a centered LinearLayout and receives header state changes
 * from CustomSwipeRefreshLayout through its listener.
 */
package com.selnedor.rc.custom.ui

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.selnedor.rc.R

class RefreshHeaderView(context: Context?) : LinearLayout(context),
    CustomSwipeRefreshLayout.HeaderStateListener {

    private val layout: ConstraintLayout

    init {
        // The layout is inflated without a parent, so these match-parent params are what size it
        // inside this view.
        val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        layout = LayoutInflater.from(getContext())
            .inflate(R.layout.layout_refresh_header, null) as ConstraintLayout
        addView(layout, params)
        gravity = Gravity.CENTER
    }

    override fun onStateChanged(
        oldState: CustomSwipeRefreshLayout.SwipeState?,
        newState: CustomSwipeRefreshLayout.SwipeState?
    ) {
        // A report whose old and new state codes match returns at once.
        if (oldState!!.code == newState!!.code)
            return
    }
}
