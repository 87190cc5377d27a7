/*
 * Shows a list of comics using the daily-section row holder. setComics replaces the whole list and
 * redraws every row.
 */
package com.selnedor.rc.comic.list

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.selnedor.rc.R
import com.selnedor.rc.home.section.DailyComicViewHolder
import com.selnedor.rc.data.model.Comic

class DailyComicAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = ArrayList<Comic>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_comic_list, parent, false)
        return DailyComicViewHolder(view)
    }

    /**
     * Copies the given items, so later changes to the caller's list are not shown until setComics
     * is called again.
     */
    fun setComics(list: List<Comic>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as DailyComicViewHolder).bind(items[position])
    }

}
