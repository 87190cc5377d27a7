/*
 * Shows a list of comics in which only the item at position 1 uses the style 2 row and every other
 * item uses the style 1 row. getItemViewType picks the type from the position alone,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder recomputes the
 * type to cast the holder. setComics copies the given list into the adapter's own list and redraws
 * every row.
 */
package com.selnedor.rc.comic.list

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.selnedor.rc.R
import com.selnedor.rc.data.model.Comic
import com.selnedor.rc.home.section.NewsStyle1ComicViewHolder
import com.selnedor.rc.home.section.NewsStyle2ComicViewHolder

class ComicStyleAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val comics = arrayListOf<Comic>()

    override fun getItemCount(): Int {
        return comics.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            NEWS_ITEM_TYPE_1 -> {
                // style 2 item layout
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.row_news_style_2, parent, false)
                NewsStyle2ComicViewHolder(view)
            }
            else -> {
                // style 1 item layout
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.row_news_style_1, parent, false)
                NewsStyle1ComicViewHolder(view)
            }
        }
    }

    /**
     * Position 0 gets type 2 and every later position type 0; both reach the style 1 branch of
     * onCreateViewHolder, but as different view types RecyclerView keeps them in separate recycle
     * pools.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> NEWS_ITEM_TYPE_2
            1 -> NEWS_ITEM_TYPE_1
            else -> 0
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast must follow the same type test as onCreateViewHolder, or a holder of the other
        // class reaches this branch and the cast throws.
        when (getItemViewType(position)) {
            NEWS_ITEM_TYPE_1 -> {
                (holder as NewsStyle2ComicViewHolder).bind(comics[position])
            }
            else -> {
                (holder as NewsStyle1ComicViewHolder).bind(comics[position])
            }
        }
    }

    fun setComics(comics: List<Comic>) {
        this.comics.clear()
        this.comics.addAll(comics)
        notifyDataSetChanged()
    }

    companion object {
        private const val NEWS_ITEM_TYPE_1 = 1
        private const val NEWS_ITEM_TYPE_2 = 2
    }
}
