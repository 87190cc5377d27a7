/*
 * Binds one comic entry of a typed list into the same cover, title and status views used by
 * ComicListDataViewHolder. Unlike that holder, it loads the cover with Glide directly and has no
 * applyOptions step. A tap calls the inherited openComicInfo with the comic's id.
 */
package com.selnedor.rc.c.viewholders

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
import com.selnedor.rc.util.DensityUtil

class ComicListTypeViewHolder(itemView: View) : BaseItemViewHolder(itemView) {

    /**
     * Cover corners use DensityUtil.dpToPx(5), so the rounding scales with screen density.
     */
    fun bind(data: ComicListType) {
        // Loads data.cover, not an icon field. CenterCrop runs before rounding, so the corners
        // apply to the cropped image.
        Glide.with(itemView).load(data.cover)
            .apply(RequestOptions().transforms(CenterCrop(), RoundedCorners(DensityUtil.dpToPx(5))).placeholder(R.drawable.ic_comic_book).error(R.drawable.ic_comic_book))
            .into(itemView.findViewById<ImageView>(R.id.dailySubListBookCover))

        itemView.findViewById<TextView>(R.id.dailySubListBookTitle).text = data.title
        // Puts data.volume into the text_newest_data string resource.
        itemView.findViewById<TextView>(R.id.dailySubListBookStatus).text =
            itemView.resources.getString(R.string.text_newest_data, data.volume)

        // Sets the listener again on every bind, so a recycled holder opens the comic it currently
        // shows.
        itemView.setOnClickListener { openComicInfo(data.id) }
    }
}
