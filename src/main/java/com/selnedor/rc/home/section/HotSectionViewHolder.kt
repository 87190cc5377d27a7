/*
 * Binds the home page's hot section: a title, a 3-column grid of six randomly chosen comics, and
 * controls that open the full list or pick another six. The first bind attaches the holder's
 * HotComicAdapter. showRandomComics then fills it with a window of index.list on bind and on
 * refresh.
 */
package com.selnedor.rc.home.section

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selnedor.rc.R
import com.selnedor.rc.comic.list.HotComicAdapter
import com.selnedor.rc.core.BaseViewHolder
import com.selnedor.rc.custom.ui.SpacingItemDecoration
import com.selnedor.rc.data.model.ComicIndex
import com.selnedor.rc.util.Analytics
import com.selnedor.rc.util.DensityUtil

class HotSectionViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private var adapter : HotComicAdapter = HotComicAdapter()

    fun bind(data: ComicIndex) {

        itemView.findViewById<TextView>(R.id.hotSectionTitleText).text = data.title

        // The grid lookup tolerates a missing view. If the layout lacks the grid, setup is skipped
        // and bind goes on to fill an adapter that is attached to nothing.
        itemView.findViewById<RecyclerView?>(R.id.hotSectionGrid)?.let { recyclerView ->
            if(recyclerView.adapter == null){
                val layoutManager: LinearLayoutManager = GridLayoutManager(recyclerView.context, 3)
                layoutManager.orientation = RecyclerView.VERTICAL

                recyclerView.layoutManager = layoutManager
                recyclerView.addItemDecoration(SpacingItemDecoration(DensityUtil.dpToPx(4),0,DensityUtil.dpToPx(4),DensityUtil.dpToPx(20)))
                recyclerView.adapter = adapter
            }else{
                // Here the grid was already set up by an earlier bind. The new title stays, but
                // the grid contents and listeners keep the first bind's data.
                return
            }
        }

        showRandomComics(data)

        itemView.findViewById<TextView>(R.id.hotSectionMoreText).setOnClickListener {
            Analytics.logEvent("首頁","熱門區","更多")
            openComicList(data.id,data.title)
        }

        // The more text and the more icon both open the section's full list, keyed by data.id;
        // only the logged label differs.
        itemView.findViewById<ConstraintLayout>(R.id.hotSectionControllerMoreWrapper).setOnClickListener {
            Analytics.logEvent("首頁","熱門區","更多icon")
            openComicList(data.id,data.title)
        }

        itemView.findViewById<ConstraintLayout>(R.id.hotSectionControllerUpdateWrapper).setOnClickListener {
            Analytics.logEvent("首頁","熱門區","換一下icon")
            showRandomComics(data)
        }

    }

    /**
     * Picks a random contiguous window of 6, e.g. size 8 gives start in 0..2. With 6 or fewer
     * items, the full list is the window.
     */
    private fun showRandomComics(index : ComicIndex){
        val start: Int
        val end: Int
        if(index.list.size - 6 > 0){
            start = DensityUtil.randomIn((0..index.list.size - 6))
            end = start + 6
        }else{
            start = 0
            end = index.list.size
        }

        // With an empty list, size minus 6 is negative, so start and end are both 0 and the
        // adapter gets no comics.
        adapter.setComics(index.list.subList(start, end))
    }

}
