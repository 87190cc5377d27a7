/*
 * Binds a topic row: it sets the title and the formatted topic count, then builds a horizontal
 * list of the topic's comics.
 */
package com.selnedor.rc.ui.topic

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selnedor.rc.R
import com.selnedor.rc.custom.ui.EnhancedRecyclerView
import com.selnedor.rc.data.model.ComicTopicList
import com.selnedor.rc.comic.list.TopicSubAdapter

class TopicSectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bindTopic(data: ComicTopicList) {
        itemView.findViewById<TextView>(R.id.topicSectionTitle).text = data.title
        itemView.findViewById<TextView>(R.id.topicSectionTotalCount).text =
            itemView.context.resources
                .getString(R.string.topic_count, data.count)

        // Each bind creates a new adapter and layout manager, so no items from a previously bound
        // topic stay in the list. The items are appended after the adapter is attached.
        val sectionAdapter = TopicSubAdapter()

        val rowLayoutManager = LinearLayoutManager(itemView.context)
        rowLayoutManager.apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }

        itemView.findViewById<EnhancedRecyclerView>(R.id.topicSectionSubList)
            .apply {
                layoutManager = rowLayoutManager
                adapter = sectionAdapter
            }

        sectionAdapter.appendSubItems(data.list)
    }
}
