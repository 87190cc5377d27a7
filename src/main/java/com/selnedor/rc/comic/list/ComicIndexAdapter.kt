/*
 * Builds a home screen as one vertical list of mixed rows: an optional banner, index sections
 * whose id picks their layout, and a load-more footer. All entries share one untyped list, so
 * getItemViewType works out each row's kind from the entry's class and onBindViewHolder casts the
 * entry back to match. setBannerData starts a fresh list, updateItem places sections and
 * showMoreFooter adds the footer. The first row gets top padding of the status bar height plus
 * 44dp, and all other rows get none.
 */
package com.selnedor.rc.comic.list

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.selnedor.rc.R
import com.selnedor.rc.c.viewholders.BottomTextViewHolder
import com.selnedor.rc.home.section.BannerViewHolder
import com.selnedor.rc.home.section.DailySectionViewHolder
import com.selnedor.rc.home.section.HotSectionViewHolder
import com.selnedor.rc.home.section.NewSectionViewHolder
import com.selnedor.rc.home.section.R18SectionViewHolder
import com.selnedor.rc.data.model.ComicIndex
import com.selnedor.rc.data.event.BannerResponse
import com.selnedor.rc.util.DensityUtil
import com.selnedor.rc.util.DisplayUtil

class ComicIndexAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Recomputed on every holder creation and read while binding; it is 0 until the first holder
     * is created.
     */
    private var topPadding = 0
    /**
     * Passed only to the daily section's bind; changing it rebinds every row.
     */
    private var unlocked = false

    companion object {
        // range from 0 to 5
        const val TYPE_BANNER = 0
        const val TYPE_DAILY = 1
        const val TYPE_HOT = 2
        const val TYPE_NEW = 3
        const val TYPE_HENTAI = 4
        const val TYPE_FOOTER = 5
    }

    /**
     * Holds a BannerResponse, ComicIndex entries or the Int TYPE_FOOTER, which serves as the
     * footer marker.
     */
    private val items = ArrayList<Any>()

    fun setUnlocked(unlocked: Boolean) {
        this.unlocked = unlocked
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val statusBarHeight = DisplayUtil.getStatusBarHeight(parent.context)
        // The status bar height in pixels plus 44dp converted to pixels.
        topPadding = statusBarHeight + DensityUtil.dpToPx(44)

        val holder: RecyclerView.ViewHolder
        when (viewType) {
            TYPE_BANNER -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.row_section_banner, parent, false)
                holder = BannerViewHolder(view)
            }

            TYPE_DAILY -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.row_section_daily, parent, false)
                holder = DailySectionViewHolder(view)
            }

            TYPE_HOT -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.row_section_hot, parent, false)
                holder = HotSectionViewHolder(view)
            }

            TYPE_NEW -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.row_section_new, parent, false)
                holder = NewSectionViewHolder(view)
            }

            TYPE_HENTAI -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.row_section_r18, parent, false)
                holder = R18SectionViewHolder(view)
            }

            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.row_style_2_item_more, parent, false)
                holder = BottomTextViewHolder(view)
            }
        }
        return holder
    }

    /**
     * The entry is replaced at position only when an equal entry is already in the list. Otherwise
     * the section is appended at the end, while the insert is reported at the given position.
     */
    fun updateItem(dataSource: ComicIndex, position: Int) {
        if (items.contains(dataSource)) {
            items[position] = dataSource
            notifyItemChanged(position)
        } else {
            addItem(dataSource, position)
        }
    }

    /**
     * An existing footer is moved to the end so it follows any sections added since. Without one,
     * the marker is appended and the rows from position onward are refreshed.
     */
    fun showMoreFooter(position: Int) {
        if (items.contains(TYPE_FOOTER)) {
            val footerIndex = items.indexOf(TYPE_FOOTER)
            items.remove(TYPE_FOOTER)
            notifyItemRemoved(footerIndex)
            items.add(TYPE_FOOTER)
            notifyItemInserted(items.size - 1)
        } else {
            items.add(TYPE_FOOTER)
            notifyItemInserted(position)
            notifyItemRangeChanged(position, items.size)
        }

    }

    override fun getItemCount(): Int = items.size

    /**
     * Empties every row first, then adds the banner back as row 0 only if it holds at least one
     * banner. An empty response leaves the list empty.
     */
    fun setBannerData(dataSource: BannerResponse) {
        items.clear()
        notifyDataSetChanged()

        if (dataSource.banners.size > 0) {
            items.add(dataSource)
            notifyItemInserted(0)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Padding is set on every bind because a recycled holder may have been row 0 before.
        if (position == 0)
            holder.itemView.setPadding(0, topPadding, 0, 0)
        else
            holder.itemView.setPadding(0, 0, 0, 0)
        when (getItemViewType(position)) {
            TYPE_BANNER -> {
                (holder as BannerViewHolder).bind(items[position] as BannerResponse)
            }

            TYPE_DAILY -> {
                (holder as DailySectionViewHolder).bind(items[position] as ComicIndex, unlocked)
            }

            TYPE_HOT -> {
                (holder as HotSectionViewHolder).bind(items[position] as ComicIndex)
            }

            TYPE_NEW -> {
                (holder as NewSectionViewHolder).bind(items[position] as ComicIndex)
            }

            TYPE_HENTAI -> {
                (holder as R18SectionViewHolder).bindIndex(items[position] as ComicIndex)
            }

            else -> {
                (holder as BottomTextViewHolder).bindText(holder.itemView.context.getString(R.string.load_more_comics))
            }
        }
    }

    /**
     * Any entry that is neither a banner nor a section, which means the footer marker, maps to
     * TYPE_FOOTER.
     */
    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is BannerResponse -> {
                TYPE_BANNER
            }

            // a section's index id doubles as its view type
            is ComicIndex -> {
                (items[position] as ComicIndex).id
            }

            else -> {
                TYPE_FOOTER
            }
        }
    }

    private fun addItem(vo: ComicIndex, position: Int) {
        items.add(vo)
        notifyItemInserted(position)
    }

}
