/*
 * Shows comic-list rows followed by an optional loading footer, and asks for more data as the user
 * nears the end. Rows and footer share one untyped list. Once addLoadingFooter has run,
 * appendComicList inserts new rows ahead of the footer, and clear empties both and allows a new
 * footer. Binding the sixth-from-last entry, footer included, calls the load-more listener.
 */
package com.selnedor.rc.comic.list

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.selnedor.rc.R
import com.selnedor.rc.c.listeners.PageSelectListener
import com.selnedor.rc.c.viewholders.ComicListTypeViewHolder
import com.selnedor.rc.c.viewholders.Style2BottomTextViewHolder
import com.selnedor.rc.data.model.ComicListType
import java.lang.ref.SoftReference

class ComicTypeListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val TYPE_LIST = 0
        const val TYPE_FOOTER = 1
    }

    private val items = ArrayList<Any>()
    /**
     * Soft-held, so once the listener is collected the load-more request is skipped.
     */
    private var loadMoreListener: SoftReference<PageSelectListener>? = null

    /**
     * Guards against adding a second footer; only clear() resets it. Rows appended later go
     * before the footer, so it stays last.
     */
    private var loadingFooterShown: Boolean = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        when (viewType) {
            TYPE_LIST -> {
                holder = ComicListTypeViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.row_comic_list, parent, false)
                )
            }

            else -> {
                holder = Style2BottomTextViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.row_style_2_item, parent, false)
                )
            }
        }
        return holder
    }

    fun clear() {
        items.clear()
        loadingFooterShown = false
        notifyDataSetChanged()
    }

    fun addLoadingFooter() {
        if (!loadingFooterShown) {
            loadingFooterShown = true
            // any entry that is not a ComicListType is shown as the footer
            items.add(1)
            notifyItemInserted(items.size - 1)
        }
    }

    fun setLoadMoreListener(l: PageSelectListener) {
        loadMoreListener = SoftReference(l)
    }

    fun appendComicList(list: List<ComicListType>) {
        list.forEach {
            // With 10 rows and a footer (size 11), the next row goes to index 10 and the footer
            // moves to 11.
            val position = if (loadingFooterShown) items.size - 1 else items.size
            items.add(position, it)
            notifyItemInserted(position)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The type comes from the entry's class and not its value, so the number stored for the footer
     * does not matter.
     */
    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is ComicListType -> {
                TYPE_LIST
            }

            else -> {
                TYPE_FOOTER
            }

        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            TYPE_LIST -> {
                (holder as ComicListTypeViewHolder).bind(items[position] as ComicListType)
            }

            else -> {
                (holder as Style2BottomTextViewHolder).bindText(
                    holder.itemView.context.getString(
                        R.string.str_loading
                    )
                )
            }
        }
        // With 20 rows plus a footer (size 21), binding position 15 fires, which is the
        // fifth-from-last comic; without the footer, position 14 fires. Lists of fewer than 6
        // entries never fire.
        if (position == items.size - 6)
            loadMoreListener?.get()?.onPageSelected(position)
    }

}
