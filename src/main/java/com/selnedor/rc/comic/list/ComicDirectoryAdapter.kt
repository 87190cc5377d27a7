/*
 * Shows a paged list of comics in history-style rows. The paging library supplies the items, and
 * DIFF_CALLBACK decides which rows are moved, kept or rebound when a new page list arrives.
 */
package com.selnedor.rc.comic.list

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.selnedor.rc.R
import com.selnedor.rc.c.viewholders.HistoryComicHolder
import com.selnedor.rc.data.model.Comic

class ComicDirectoryAdapter
    : PagedListAdapter<Comic, RecyclerView.ViewHolder>(DIFF_CALLBACK) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return HistoryComicHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.row_style_1_item_2, parent, false)
        )
    }

    // getItem returns null for placeholder rows that are not loaded yet, and that value goes
    // straight to bindComic.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as HistoryComicHolder).bindComic(getItem(position))
    }

    companion object {
        /**
         * Two comics count as the same row when their ids match, and they are rebound only when
         * equals fails. For example, the same id with a changed field is rebound in place.
         */
        internal val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Comic>() {
            override fun areContentsTheSame(oldItem: Comic, newItem: Comic): Boolean {
                return oldItem == newItem
            }

            override fun areItemsTheSame(oldItem: Comic, newItem: Comic): Boolean {
                return oldItem.id == newItem.id
            }
        }
    }

}
