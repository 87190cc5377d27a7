/*
 * Shows a growing list of comic-list rows and asks for the next page as the user scrolls near the
 * end. appendComicListData adds rows one at a time, and binding the fifth-from-last row calls the
 * load-more listener.
 */
package com.selnedor.rc.comic.list

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.selnedor.rc.R
import com.selnedor.rc.c.listeners.PageSelectListener
import com.selnedor.rc.c.viewholders.ComicListDataViewHolder
import com.selnedor.rc.data.model.ComicListData
import java.lang.ref.SoftReference

class ComicListDataAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = ArrayList<ComicListData>()
    /**
     * Held through a SoftReference, so if the listener has been collected the load-more call is
     * skipped.
     */
    private var loadMoreListener: SoftReference<PageSelectListener>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ComicListDataViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.row_comic_list, parent, false)
        )
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    fun setLoadMoreListener(l: PageSelectListener) {
        loadMoreListener = SoftReference(l)
    }

    fun appendComicListData(listData: ArrayList<ComicListData>) {
        listData.forEach {
            items.add(it)
            notifyItemInserted(items.size - 1)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ComicListDataViewHolder).bind(items[position])
        // Fires only when that exact row is bound. For example, with 20 rows, binding position 15
        // passes 15 to onPageSelected. Lists of fewer than 5 rows never fire.
        if (position == items.size - 5)
            loadMoreListener?.get()?.onPageSelected(position)

    }

}
