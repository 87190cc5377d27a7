/*
 * Binds the home page's new section: a title, a 3-column grid of three randomly chosen comics, a
 * more link to the full list and a refresh control. It follows the same first-bind setup as the
 * other section holders. It uses 6dp spacing and has no separate more icon.
 */
package com.selnedor.rc.home.section

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selnedor.rc.R
import com.selnedor.rc.comic.list.ComicStyleAdapter
import com.selnedor.rc.core.BaseViewHolder
import com.selnedor.rc.custom.ui.SpacingItemDecoration
import com.selnedor.rc.data.model.ComicIndex
import com.selnedor.rc.util.Analytics
import com.selnedor.rc.util.DensityUtil

class NewSectionViewHolder(itemView: View) : BaseViewHolder(itemView){

    private var adapter : ComicStyleAdapter =
        ComicStyleAdapter()

    fun bind(data: ComicIndex) {

        itemView.findViewById<TextView>(R.id.newSectionTitleText).text = data.title

        // A missing grid skips setup. An already-attached adapter ends bind early, so the grid
        // contents and listeners stay as the first bind set them.
        itemView.findViewById<RecyclerView?>(R.id.newSectionGrid)?.let { recyclerView ->
            if(recyclerView.adapter == null){
                val layoutManager: LinearLayoutManager = GridLayoutManager(recyclerView.context, 3)
                layoutManager.orientation = RecyclerView.VERTICAL

                recyclerView.layoutManager = layoutManager
                recyclerView.addItemDecoration(SpacingItemDecoration(DensityUtil.dpToPx(6),0,DensityUtil.dpToPx(6),DensityUtil.dpToPx(20)))
                recyclerView.adapter = adapter
            }else{
                return
            }
        }

        showRandomComics(data)

        itemView.findViewById<TextView>(R.id.newSectionMoreText).setOnClickListener {
            Analytics.logEvent("首頁","新番區","更多")
            openComicList(data.id,data.title)
        }

        // Refresh draws another window of three from the same list. With three or fewer comics, it
        // shows the same ones again.
        itemView.findViewById<ConstraintLayout>(R.id.newSectionControllerUpdateWrapper).setOnClickListener {
            Analytics.logEvent("首頁","新番區","換一下icon")
            showRandomComics(data)
        }

    }

    /**
     * Random contiguous window of 3, e.g. size 5 gives start in 0..2 and end = start+3. With 3 or
     * fewer items, the full list is the window.
     */
    private fun showRandomComics(index : ComicIndex){
        val start: Int
        val end: Int
        if(index.list.size - 3 > 0){
            start = DensityUtil.randomIn((0..index.list.size - 3))
            end = start + 3
        }else{
            start = 0
            end = index.list.size
        }

        // For a list of exactly 3, size minus 3 is 0, so the else branch shows all three.
        adapter.setComics(index.list.subList(start, end))
    }

}
