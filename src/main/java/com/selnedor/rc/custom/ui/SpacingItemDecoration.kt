package com.selnedor.rc.custom.ui

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * A custom Item Decoration for a RecyclerView that provides standardized spacing between the list items.
 *
 * @property left the left side spacing in pixels.
 * @property top the top spacing in pixels.
 * @property right the right side spacing in pixels.
 * @property bottom the bottom spacing in pixels.
 */
class SpacingItemDecoration(
    private val left: Int,
    private val top: Int,
    private val right: Int,
    private val bottom: Int
) : RecyclerView.ItemDecoration() {

    /**
     * Each item gets the same fixed offsets on all four sides, so neighbouring items have twice
     * the gap between them.
     */
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        with(outRect) {
            // super clears the rect first, then every side is overwritten below.
            super.getItemOffsets(this, view, parent, state)
            top = this@SpacingItemDecoration.top
            left = this@SpacingItemDecoration.left
            right = this@SpacingItemDecoration.right
            bottom = this@SpacingItemDecoration.bottom
        }
    }
}
