/*
 * Binds one comic card in a topic's horizontal list: the cover image, the title, the status line,
 * and a click that logs an event and opens that comic's info.
 */
package com.selnedor.rc.ui.topic

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.selnedor.rc.R
import com.selnedor.rc.core.BaseItemViewHolder
import com.selnedor.rc.data.model.ComicListType
import com.selnedor.rc.util.Analytics
import com.selnedor.rc.util.px

class TopicSubListViewHolder(itemView: View) : BaseItemViewHolder(itemView) {

    fun bindComicItem(data: ComicListType) {
        Glide.with(itemView)
            .load(data.cover)
            .apply(RequestOptions().transforms(CenterCrop(), RoundedCorners(5.px())).run {
                placeholder(R.drawable.ic_comic_book).error(R.drawable.ic_comic_book)
            })
            .into(itemView.findViewById<ImageView>(R.id.topicSubListBookCover))

        itemView.findViewById<TextView>(R.id.topicSubListBookTitle).text = data.title

        // A finished comic shows the plain finished text. Otherwise the update string is formatted
        // with the comic's volume.
        itemView.findViewById<TextView>(R.id.topicSubListBookStatus).text =
            if (data.isFinish) {
                itemView.resources.getText(R.string.topic_finished)
            } else {
                itemView.resources.getString(R.string.topic_update, data.volume)
            }

        // The listener is replaced on each bind, so a recycled card opens the comic it currently
        // shows.
        itemView.setOnClickListener {
            Analytics.logEvent("首頁", "專題", data.title)
            openComicInfo(data.id)
        }
    }
}
