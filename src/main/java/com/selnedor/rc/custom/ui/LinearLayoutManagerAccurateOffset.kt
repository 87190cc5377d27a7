/*
 * Tracks the scroll position for a vertical list whose items differ in height. After each layout
 * it records the height of every laid-out child by adapter position. When the offset is asked for,
 * it adds up the recorded heights above the first visible child, adds how far that child sits
 * above the top, and then scales the sum.
 */
package com.selnedor.rc.custom.ui

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class LinearLayoutManagerAccurateOffset(context: Context?) :
        LinearLayoutManager(context) {
    // Last known height of each laid out item, keyed by adapter position
    private val itemHeights = LinkedHashMap<Int, Int>()
    /**
     * Example: first visible position 2, recorded heights 300 and 300, child y -100 and child
     * height 500 give offset 700, which returns 255*700/500 = 357.
     */
    override fun computeVerticalScrollOffset(state: RecyclerView.State): Int {
        if (childCount == 0) {
            return 0
        }
        val firstChild: View = getChildAt(0) ?: return 0
        val position:Int = getPosition(firstChild)
        var offset:Int = -firstChild.getY().toInt()
        firstChild.measure(View.MeasureSpec.makeMeasureSpec(firstChild.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        for (i in 0 until position) {
            // Positions never laid out have no entry and add 0, so the offset can be too low until
            // those items have been seen.
            offset += if (itemHeights[i] != null) itemHeights[i]!! else 0
        }
        return (255 * (offset.toFloat() / (firstChild.height).toFloat())).toInt()
    }

    override fun onLayoutCompleted(state: RecyclerView.State) {
        super.onLayoutCompleted(state)
        for (i in 0 until childCount) {
            val view: View = getChildAt(i) ?: continue
            // Entries are overwritten on each layout and are never removed, so heights of items
            // scrolled out of view stay available.
            itemHeights[getPosition(view)] = view.height
        }
    }

}
