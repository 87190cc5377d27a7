/*
 * Shows comic search results with an optional loading footer at the end, and asks the page
 * listener for more results as the user nears the bottom. ComicListType items become result rows
 * bound with the current keyword, while the Int marker 1 becomes a footer text row. appendItems
 * inserts new results ahead of the footer, showLoading adds at most one footer, and clearResults
 * empties the list and resets the footer flag. The listener is held through a SoftReference, so
 * once the garbage collector clears it, binding near the end requests nothing.
 */
package com.selnedor.rc.comic.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.selnedor.rc.R
import com.selnedor.rc.c.listeners.PageSelectListener
import com.selnedor.rc.c.viewholders.SearchResultHolder
import com.selnedor.rc.c.viewholders.Style2BottomTextViewHolder
import com.selnedor.rc.data.model.ComicListType
import java.lang.ref.SoftReference

class ComicListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holds both ComicListType results and the Int footer marker; getItemViewType tells them apart
     * by runtime type alone.
     */
    private val items = ArrayList<Any>()
    private var keyword = ""

    private var listener: SoftReference<PageSelectListener>? = null

    /**
     * True while a footer marker sits in items. It stops showLoading from adding a second footer
     * and tells appendItems to insert one slot earlier; only clearResults sets it back to false.
     */
    private var loading = false

    /**
     * Every row is rebound because each result row is bound with the keyword.
     */
    fun setKeyword(value: String) {
        this.keyword = value;
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Type 1 comes from getItemViewType for any non-ComicListType item; every other type is a
        // result row.
        when (viewType) {
            1 -> {
                val inflater = LayoutInflater.from(parent.context)
                val infoItem: View = inflater.inflate(R.layout.lay_list_style2_bottom_item, parent, false)
                return Style2BottomTextViewHolder(infoItem)
            }
            else -> {
                val inflater = LayoutInflater.from(parent.context)
                val infoItem: View = inflater.inflate(R.layout.lay_comic_item, parent, false)
                return SearchResultHolder(infoItem)
            }
        }
    }

    fun clearResults() {
        items.clear()
        loading = false
        notifyDataSetChanged()
    }

    fun showLoading() {
        if (!loading) {
            loading = true
            // The value 1 only marks the footer; any object that is not a ComicListType would be
            // typed the same way.
            items.add(1)
            notifyItemInserted(items.size - 1)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == 1) {
            val holder: Style2BottomTextViewHolder = holder as Style2BottomTextViewHolder
            holder.bindText(holder.itemView.context.getString(R.string.searchBottomWarningTextStyle3))
        } else {
            val holder: SearchResultHolder = holder as SearchResultHolder
            holder.bind(keyword, items[position] as ComicListType)
        }
        // Fires on the third-to-last row, e.g. position 17 of 20 items, so the next page is
        // requested before the end is shown. With fewer than 3 items the target is negative and
        // never matches, and rebinding that same row fires the listener again.
        if (position == (itemCount - 3)) {
            listener?.get()?.onPageSelected(position)
        }
    }

    fun setPageListener(l: PageSelectListener) {
        this.listener = SoftReference(l)
    }

    /**
     * Items are added before any loading footer already in the list, so the footer stays last.
     */
    fun appendItems(list: ArrayList<ComicListType>) {
        list.forEachIndexed { _, item ->
            val position = if (loading) items.size - 1 else items.size
            // With a footer present and 10 items (9 results plus the footer), the result goes to
            // index 9 and the footer moves to 10.
            items.add(position, item)
            notifyItemInserted(position)
        }
    }

    override fun getItemViewType(position: Int): Int {
        if (items[position] is ComicListType) {
            return 0
        }
        return 1
    }
}
