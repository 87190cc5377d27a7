/*
 * Binds one category tile, loading its icon through GlideUtils and setting its title. A tap logs
 * an analytics event with the category title and then starts CategoryListActivity. The category's
 * id and title are passed as extras.
 */
package com.selnedor.rc.c.viewholders

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.selnedor.rc.R
import com.selnedor.rc.activity.CategoryListActivity
import com.selnedor.rc.core.GlideUtils
import com.selnedor.rc.data.model.Category
import com.selnedor.rc.util.Analytics

class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(data: Category) {
        // RoundedCorners(5) here is given in raw pixels. The ComicListTypeViewHolder cover uses
        // DensityUtil.dpToPx(5) instead, so these corners do not scale with screen density.
        GlideUtils.with(itemView)
            .load(data.icon)
            .apply(
                RequestOptions().transforms(CenterCrop(), RoundedCorners(5))
                    .placeholder(R.drawable.ic_comic_book)
                    .error(R.drawable.ic_comic_book)
            )
            .applyOptions()
            .into(itemView.findViewById<ImageView>(R.id.cateIcon))
        itemView.findViewById<TextView>(R.id.cateTitle).text = data.title
        // The listener captures this bind's data, so every rebind replaces the target category.
        itemView.setOnClickListener {
            // Analytics settings
            Analytics.logEvent("分類頁", data.title.toString(), null)

            // Go to category list
            val intent = Intent(itemView.context, CategoryListActivity::class.java)
            // The id is sent as a Long, so the receiver must read it as a long extra to get the
            // value.
            intent.putExtra("CateID", data.id.toLong())
            intent.putExtra("CateTitle", data.title)
            itemView.context.startActivity(intent)
        }
    }
}
