/*
 * Binds the home page's daily section. It shows a title, four link controls that open comic lists
 * by a numeric list code, and a 3-column grid of six randomly chosen comics from the index. The
 * first bind attaches the holder's adapter to the grid, and showRandomComics then feeds it a
 * window of index.list, both on bind and from the refresh control. The lock control's icon, label
 * and action depend on isUnLock.
 */
package com.selnedor.rc.home.section

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selnedor.rc.R
import com.selnedor.rc.comic.list.DailyComicAdapter
import com.selnedor.rc.core.BaseViewHolder
import com.selnedor.rc.custom.ui.DrawerItem
import com.selnedor.rc.custom.ui.SpacingItemDecoration
import com.selnedor.rc.data.api.ComicIndexTask
import com.selnedor.rc.data.model.ComicIndex
import com.selnedor.rc.util.Analytics
import com.selnedor.rc.util.DensityUtil

class DailySectionViewHolder(itemView: View) : BaseViewHolder(itemView) {

    /**
     * There is one adapter per holder, and the grid keeps pointing at it, so showRandomComics only
     * has to swap its contents.
     */
    private var adapter : DailyComicAdapter = DailyComicAdapter()

    fun bind(data: ComicIndex,isUnLock:Boolean) {

        itemView.findViewById<TextView>(R.id.dailySectionTitleText).text = data.title

        // Codes 1, 2 and 3 go with the daily, hot and new labels. Code 4 is used only at the lock
        // control, and only when unlocked.
        itemView.findViewById<DrawerItem>(R.id.chosenListControllerDaily).setOnClickListener{
            Analytics.logEvent("首頁","首頁連結","日更")
            openComicList(1,itemView.resources.getString(R.string.section_daily))
        }

        itemView.findViewById<DrawerItem>(R.id.chosenListControllerHot).setOnClickListener{
            Analytics.logEvent("首頁","首頁連結","熱門")
            openComicList(2,itemView.resources.getString(R.string.section_hot))
        }

        itemView.findViewById<DrawerItem>(R.id.chosenListControllerNew).setOnClickListener{
            Analytics.logEvent("首頁","首頁連結","新番")
            openComicList(3,itemView.resources.getString(R.string.section_new))
        }

        if(isUnLock){
            itemView.findViewById<DrawerItem>(R.id.chosenListControllerLock).setIconImage(R.drawable.ic_lock_open,
                    R.drawable.ic_lock_open,
                    R.drawable.ic_lock_open)
            itemView.findViewById<DrawerItem>(R.id.chosenListControllerLock).text = itemView.resources.getText(R.string.section_r18)
        }else{
            itemView.findViewById<DrawerItem>(R.id.chosenListControllerLock).setIconImage(R.drawable.ic_lock_closed,
                    R.drawable.ic_lock_closed,
                    R.drawable.ic_lock_closed)
            itemView.findViewById<DrawerItem>(R.id.chosenListControllerLock).text = itemView.resources.getText(R.string.section_lock)
        }

        // The listener captures isUnLock as it was at bind time. When unlocked it opens list 4;
        // when locked it enqueues ComicIndexTask(1) instead of navigating.
        itemView.findViewById<DrawerItem>(R.id.chosenListControllerLock).setOnClickListener {
            if(isUnLock){
                Analytics.logEvent("首頁","首頁連結","小司機")
                openComicList(4,itemView.resources.getString(R.string.section_r18))
            }else{
                ComicIndexTask(1).enqueue()
            }
        }

        itemView.findViewById<RecyclerView>(R.id.dailySectionGrid).let {
            // Only the first bind with a fresh grid sets it up, so the spacing decoration is not
            // added twice. A later bind returns here, after the title and link controls have been
            // updated. The grid contents and the more and refresh listeners are not reached, so
            // they keep the data of the first bind.
            if(it.adapter == null){
                // The grid has three columns laid out top to bottom. The variable is typed as
                // GridLayoutManager's superclass.
                val layoutManager: LinearLayoutManager = GridLayoutManager(it.context, 3)
                layoutManager.orientation = RecyclerView.VERTICAL

                it.layoutManager = layoutManager
                it.addItemDecoration(SpacingItemDecoration(DensityUtil.dpToPx(4),0,DensityUtil.dpToPx(4),DensityUtil.dpToPx(20)))
                it.adapter = adapter
            }else{
                return
            }
        }

        showRandomComics(data)

        itemView.findViewById<TextView>(R.id.dailySectionMoreText).setOnClickListener {
            Analytics.logEvent("首頁","日更區","更多")
            openComicList(data.id,data.title)
        }

        itemView.findViewById<ConstraintLayout>(R.id.dailySectionControllerMoreWrapper).setOnClickListener {
            Analytics.logEvent("首頁","日更區","更多icon")
            openComicList(data.id,data.title)
        }

        // Each tap picks a new random window from the same data.
        itemView.findViewById<ConstraintLayout>(R.id.dailySectionControllerUpdateWrapper).setOnClickListener {
            Analytics.logEvent("首頁","日更區","換一下icon")
            showRandomComics(data)
        }

    }

    /**
     * Shows a random contiguous window of 6 comics, e.g. size 10 gives start in 0..4 and end =
     * start+6. When size is 6 or less, the full list is the window.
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

        // subList gives a view backed by index.list, holding end minus start items, at most six.
        adapter.setComics(index.list.subList(start, end))
    }

}
