/*
 * Shows one volume entry of a comic's catalog and its update badge.
 */
package com.selnedor.rc.c.viewholders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.selnedor.rc.R
import com.selnedor.rc.custom.ui.AutoResizeTextView
import com.selnedor.rc.data.model.ComicVols
import android.widget.ImageView

class CatalogViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bindVolume(data: ComicVols, showUpdateTag: Boolean) {
        itemView.findViewById<AutoResizeTextView>(R.id.catalogTitle).text = data.volume
        // Uses INVISIBLE rather than GONE, so the badge keeps its space and rows stay aligned
        // whether or not it is shown.
        itemView.findViewById<ImageView>(R.id.catalogUpdateTag).visibility = if (showUpdateTag) View.VISIBLE else View.INVISIBLE
    }
}
