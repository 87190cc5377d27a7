/*
 * Shows collected comics from a paged list in a grid, diffed with ComicDirectoryAdapter's
 * callback. Every bind passes the adapter-wide select mode to BookshelfViewHolder. A long press on
 * any row, when select mode is off, turns it on, rebinds every row and posts
 * ShowBookshelfCancelBtnEvent on the default EventBus. Callers leave select mode with
 * setSelectMode(false) and mark rows with setSelectAll.
 */
package com.selnedor.rc.comic.list

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.selnedor.rc.R
import com.selnedor.rc.c.viewholders.BookshelfViewHolder
import com.selnedor.rc.data.model.Comic
import com.selnedor.rc.http.util.ShowBookshelfCancelBtnEvent
import org.greenrobot.eventbus.EventBus

/**
 * Paged grid of collected comics. A long press enters select mode and tells the bookshelf pages
 * to show their select controls.
 */
class BookshelfPagedAdapter
    : PagedListAdapter<Comic, RecyclerView.ViewHolder>(ComicDirectoryAdapter.DIFF_CALLBACK) {

    // One flag for the whole list, not per row; each bind reads it.
    private var selectMode = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return BookshelfViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.row_bookshelf_item, parent, false)
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as BookshelfViewHolder).bindComic(selectMode, getItem(position))
        // Set again on every bind, so the listener always reads the adapter's current selectMode
        // rather than a value captured earlier.
        holder.itemView.setOnLongClickListener {
            // Only the first long press posts the event; later ones just return true, which marks
            // the long press as consumed.
            if (!selectMode) {
                setSelectMode(true)
                EventBus.getDefault().post(ShowBookshelfCancelBtnEvent())
            }
            true
        }
    }

    // Made public so callers can read a row by position; it can be null for a row whose page has
    // not loaded yet.
    public override fun getItem(position: Int): Comic? = super.getItem(position)

    fun setSelectMode(selectMode: Boolean) {
        this.selectMode = selectMode
        // Every visible row must rebind, because each holder's look depends on this one flag.
        notifyDataSetChanged()
    }

    /**
     * Marks every loaded comic; rows not loaded yet are skipped.
     */
    fun setSelectAll(selectAll: Boolean) {
        currentList?.forEach { it?.isSelected = selectAll }
        notifyDataSetChanged()
    }
}
