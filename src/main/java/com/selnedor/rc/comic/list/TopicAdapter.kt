/*
 * Lists topic sections followed by one footer text row. setTopics replaces the contents with the
 * given topics and appends the Int marker 2, so after each set the footer is last. getItemViewType
 * maps ComicTopicList to type 1 and anything else to 2, and onCreateViewHolder treats every type
 * other than 1 as the footer.
 */
package com.selnedor.rc.comic.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.selnedor.rc.R
import com.selnedor.rc.c.viewholders.BottomTextViewHolder
import com.selnedor.rc.ui.topic.TopicSectionViewHolder
import com.selnedor.rc.data.model.ComicTopicList

class TopicAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val items = arrayListOf<Any>()

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            1 -> {
                val inflater = LayoutInflater.from(parent.context)
                val infoItem: View = inflater.inflate(R.layout.lay_topic_item, parent, false)
                TopicSectionViewHolder(infoItem)
            }
            else -> {
                val inflater = LayoutInflater.from(parent.context)
                val infoItem: View = inflater.inflate(R.layout.lay_list_bottom_item, parent, false)
                BottomTextViewHolder(infoItem)
            }
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == 1) {
            val holder: TopicSectionViewHolder = holder as TopicSectionViewHolder
            holder.bindTopic(items[position] as ComicTopicList)
        } else {
            val holder: BottomTextViewHolder = holder as BottomTextViewHolder
            holder.bindText(holder.itemView.context.getString(R.string.searchBottomWarningTextStyle1))
        }
    }

    override fun getItemViewType(position: Int): Int {
        if (items[position] is ComicTopicList) {
            return 1
        }
        return 2
    }

    fun setTopics(data: ArrayList<ComicTopicList>) {
        items.clear()
        items.addAll(data)
        // The 2 is only a marker; with empty data the list still holds a single footer row.
        items.add(2)
        notifyDataSetChanged()
    }
}
