/*
 * Shows ComicListType items through TopicSubListViewHolder and sets each row's side margins when
 * it is bound. appendSubItems adds items at the end and rebinds every row.
 */
package com.selnedor.rc.comic.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.selnedor.rc.R
import com.selnedor.rc.ui.topic.TopicSubListViewHolder
import com.selnedor.rc.data.model.ComicListType
import com.selnedor.rc.util.DensityUtil

class TopicSubAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val subItems = arrayListOf<ComicListType>()

    override fun getItemCount(): Int {
        return subItems.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val infoItem: View = inflater.inflate(R.layout.lay_topic_sub_item, parent, false)
        return TopicSubListViewHolder(infoItem)
      }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The params are read before the cast and edited in place, then assigned back below so the
        // view lays out again with the new margins.
        val originalParams = holder.itemView.layoutParams as RecyclerView.LayoutParams
        val holder: TopicSubListViewHolder = holder as TopicSubListViewHolder
        holder.bindComicItem(subItems[position])
        // The first row gets 16dp on the left and others 8dp, with 8dp on the right for all. Both
        // branches set every margin, so a holder recycled from position 0 gets 8dp again.
        if (position == 0) {
            originalParams.setMargins(DensityUtil.dpToPx(16), 0, DensityUtil.dpToPx(8), 0)
        } else {
            originalParams.setMargins(DensityUtil.dpToPx(8), 0 , DensityUtil.dpToPx(8), 0)
        }
        holder.itemView.layoutParams = originalParams
    }

    fun appendSubItems(list: ArrayList<ComicListType>) {
        subItems.addAll(list)
        notifyDataSetChanged()
    }
}
