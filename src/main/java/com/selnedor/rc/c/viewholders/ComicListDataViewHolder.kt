/*
 * Binds one comic entry from a list response: its icon, title and newest-volume text. A tap calls
 * the inherited openComicInfo with the comic's id. Loading goes through GlideUtils, with an extra
 * applyOptions step before the image is attached.
 */
package com.selnedor.rc.c.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.selnedor.rc.R
import com.selnedor.rc.core.BaseItemViewHolder
import com.selnedor.rc.core.GlideUtils
import com.selnedor.rc.data.model.ComicListData

class ComicListDataViewHolder(itemView: View) : BaseItemViewHolder(itemView) {

    fun bind(data: ComicListData) {
        // Corner radius 5 is given in pixels. The same placeholder drawable is used both while
        // loading and when loading fails.
        GlideUtils.with(itemView)
            .load(data.icon)
            .apply(RequestOptions().transforms(CenterCrop(), RoundedCorners(5))
                .placeholder(R.drawable.ic_comic_book)
                .error(R.drawable.ic_comic_book)
            )
            .applyOptions()
            .into(itemView.findViewById<ImageView>(R.id.dailySubListBookCover))

        itemView.findViewById<TextView>(R.id.dailySubListBookTitle).text = data.title
        // Fills the text_newest_data format string with data.volume, so the wording comes from
        // resources and only the volume changes.
        itemView.findViewById<TextView>(R.id.dailySubListBookStatus).text =
            itemView.resources.getString(R.string.text_newest_data, data.volume)

        // Navigation is delegated to the base class, which is given only the id.
        itemView.setOnClickListener { openComicInfo(data.id) }
    }
}
