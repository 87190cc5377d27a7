/*
 * Base view holder whose openComicInfo starts ComicInfoStyle1Activity from the item view's
 * context, passing the comic id as the ComicInfoId extra.
 */
package com.selnedor.rc.core

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.selnedor.rc.activity.ComicInfoStyle1Activity

open class BaseItemViewHolder(item: View) : RecyclerView.ViewHolder(item) {

    protected fun openComicInfo(id: Long) {
        val context = itemView.context
        val intent = Intent(context, ComicInfoStyle1Activity::class.java)
        intent.putExtra("ComicInfoId", id)
        itemView.context.startActivity(intent)
    }
}
