/*
 * Binds one comic to a grid cell. Glide loads the cover center-cropped with 5dp rounded corners
 * and shows the comic-book drawable while loading and on failure. The title and category fill the
 * two text views, and tapping the cell calls openComicInfo from BaseItemViewHolder with the
 * comic's id.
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

class DailyComicViewHolder(itemView: View) : BaseItemViewHolder(itemView) {

    fun bind(data: Comic) {
        itemView.apply {
            Glide.with(this).load(data.cover)
                    .apply(RequestOptions()
                            .transforms(CenterCrop(), RoundedCorners(DensityUtil.dpToPx(5)))
                            .placeholder(R.drawable.ic_comic_book)
                            .error(R.drawable.ic_comic_book))
                    .into(findViewById<ImageView>(R.id.dailySubListBookCover))
            findViewById<TextView>(R.id.dailySubListBookTitle).text = data.title
            findViewById<TextView>(R.id.dailySubListBookStatus).text = data.category
            // The listener is replaced on each bind, so a recycled cell opens the comic it now
            // shows.
            setOnClickListener{ openComicInfo(data.id) }
        }
    }

}
