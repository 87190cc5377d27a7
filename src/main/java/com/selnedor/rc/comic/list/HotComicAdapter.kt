/*
 * Holds the comics for one section and shows them with the same row layout and holder as the daily
 * section.
 */
package com.selnedor.rc.comic.list

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.selnedor.rc.R
import com.selnedor.rc.home.section.DailyComicViewHolder
import com.selnedor.rc.data.model.Comic

class HotComicAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = ArrayList<Comic>()

    /**
     * There is only one view type, so every row uses this holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_comic_list, parent, false)
        return DailyComicViewHolder(view)
    }


    /**
     * A full replace with notifyDataSetChanged, so no row animates. An empty list clears the
     * section.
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
