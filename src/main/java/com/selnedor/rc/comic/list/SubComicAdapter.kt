/*
 * Shows a list of comics in a single row style, each bound through a DailyComicViewHolder inflated
 * from row_sub_comic. setComics copies the given list into the adapter's own list and redraws
 * every row, so later changes to the caller's list show only after setComics is called again.
 */
package com.selnedor.rc.comic.list

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.selnedor.rc.R
import com.selnedor.rc.data.model.Comic
import com.selnedor.rc.home.section.DailyComicViewHolder

class SubComicAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>()  {
    private val comics = arrayListOf<Comic>()

    override fun getItemCount(): Int {
        return comics.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // sub list item layout
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_sub_comic, parent, false)
        return DailyComicViewHolder(view)
    }

    fun setComics(comics: List<Comic>) {
        this.comics.clear()
        this.comics.addAll(comics)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as DailyComicViewHolder).bind(comics[position])
    }
}
