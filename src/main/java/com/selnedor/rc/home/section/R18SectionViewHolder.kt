/*
 * Binds one home-page section: its title, a three-column vertical grid and its controls. The grid
 * shows six consecutive comics starting at a random index, or the whole list when it holds six or
 * fewer. The two "more" controls log an event and open the section's comic list. The refresh
 * control logs an event and picks a new window of six from the same data.
 */
package com.selnedor.rc.home.section

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selnedor.rc.R
import com.selnedor.rc.core.BaseViewHolder
import com.selnedor.rc.custom.ui.SpacingItemDecoration
import com.selnedor.rc.data.model.ComicIndex
import com.selnedor.rc.comic.list.SubComicAdapter
import com.selnedor.rc.util.Analytics
import com.selnedor.rc.util.px
import com.selnedor.rc.util.random

class R18SectionViewHolder(itemView: View) : BaseViewHolder(itemView) {
    /**
     * The adapter belongs to the holder, so a recycled holder reuses it and only its comics are
     * replaced.
     */
    private val sectionAdapter = SubComicAdapter()

    fun bindIndex(data: ComicIndex) {
        itemView.findViewById<TextView>(R.id.r18SectionTitleText).text = data.title

        val recyclerView = itemView.findViewById<RecyclerView>(R.id.r18SectionGrid)
        // The grid is set up only while it has no adapter, so rebinding a recycled holder does not
        // stack another item decoration.
        if (recyclerView != null && recyclerView.adapter == null) {
            val gridLayoutManager = GridLayoutManager(recyclerView.context, 3).apply {
                orientation = LinearLayoutManager.VERTICAL
            }

            recyclerView.apply {
                layoutManager = gridLayoutManager
                addItemDecoration(SpacingItemDecoration(
                    4.px(), 0,
                    4.px(), 20.px()
                ))
                adapter = sectionAdapter
            }
        }

        loadRandomComics(data)

        // Listeners are set again on every bind, so they use the data from the latest bind.
        itemView.findViewById<TextView>(R.id.r18SectionMoreText).setOnClickListener {
            Analytics.logEvent("首頁", "小司機區", "更多")
            openComicList(data.id, data.title)
        }

        itemView.findViewById<ConstraintLayout>(R.id.r18SectionControllerMoreWrapper)
            .setOnClickListener {
                Analytics.logEvent("首頁", "小司機區", "更多icon")
                openComicList(data.id, data.title)
            }

        itemView.findViewById<ConstraintLayout>(R.id.r18SectionControllerUpdateWrapper)
            .setOnClickListener {
                Analytics.logEvent("首頁", "小司機區", "換一下icon")
                loadRandomComics(data)
            }
    }

    private fun loadRandomComics(data: ComicIndex) {
        // With 10 items the start index comes from (0..4).random(). A start of 4 gives items 4 to
        // 9. With exactly 6 items, 6 - 6 is not above 0, so the else branch takes the whole list.
        val subList = if (data.list.size - 6 > 0) {
            (0..data.list.size - 6).random().let {
                data.list.subList(it, it + 6)
            }
        } else {
            data.list.subList(0, data.list.size)
        }
        sectionAdapter.setComics(subList)
    }
}
