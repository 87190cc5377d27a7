/*
 * Shows a list of tag strings, each bound with its position through SearchTagHolder. setTags
 * replaces the list and clearTags empties it, both rebinding every row.
 */
package com.selnedor.rc.comic.list

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.selnedor.rc.R
import com.selnedor.rc.c.viewholders.SearchTagHolder

class TagAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val tags = arrayListOf<String>()

    override fun getItemCount(): Int = tags.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = SearchTagHolder(LayoutInflater.from(parent.context).inflate(R.layout.lay_tag_item, parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as SearchTagHolder).bindTag(position, tags[position])
    }

    fun setTags(l: ArrayList<String>) {
        tags.clear()
        // Elements are copied, so later changes to l show only after setTags is called again.
        tags.addAll(l)
        notifyDataSetChanged()
    }

    fun clearTags() {
        tags.clear()
        notifyDataSetChanged()
    }

}
