/*
 * Base view holder whose openComicList starts ComicListActivity from the item view's context,
 * passing the list type and title as the Type and Title extras.
 */
package com.selnedor.rc.core

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.selnedor.rc.activity.ComicListActivity

open class BaseViewHolder(item: View) : RecyclerView.ViewHolder(item) {

    protected fun openComicList(type: Int, title: String) {
        val context = itemView.context
        val intent = Intent(context, ComicListActivity::class.java)
        intent.putExtra("Type", type)
        intent.putExtra("Title", title)
        itemView.context.startActivity(intent)
    }
}
