/*
 * Binds one comic to a cell in the first news style. Glide loads the cover center-cropped with 5dp
 * rounded corners and falls back to the comic-book drawable while loading or on error. The title
 * and category go to this style's text views, and a tap opens the comic's info through
 * openComicInfo.
 */
package com.selnedor.rc.home.section

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.selnedor.rc.R
import com.selnedor.rc.core.BaseItemViewHolder
import com.selnedor.rc.data.model.Comic
import com.selnedor.rc.util.DensityUtil

class NewsStyle1ComicViewHolder(itemView: View) : BaseItemViewHolder(itemView) {

    fun bind(data: Comic) {
        itemView.apply {
            Glide.with(this).load(data.cover)
                    .apply(RequestOptions()
                            .transforms(CenterCrop(), RoundedCorners(DensityUtil.dpToPx(5)))
                            .placeholder(R.drawable.ic_comic_book)
                            .error(R.drawable.ic_comic_book))
                    .into(findViewById<ImageView>(R.id.newsStyle1SubListBookCover))
            findViewById<TextView>(R.id.newsStyle1SubListBookTitle).text = data.title
            findViewById<TextView>(R.id.newsStyle1SubListBookStatus).text = data.category
            // The listener is set on each bind, so a recycled cell opens its current comic.
            setOnClickListener{ openComicInfo(data.id) }
        }
    }

}
