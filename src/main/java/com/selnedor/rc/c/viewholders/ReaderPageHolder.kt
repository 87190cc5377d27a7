/*
 * Holds one reader page row and caches its image view; findImageView must run before getImageView,
 * which returns null until then.
 */
package com.selnedor.rc.c.viewholders

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.selnedor.rc.R
import com.selnedor.rc.custom.ui.RetryDraweeView

class ReaderPageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private var imageView: ImageView? = null

    fun findImageView() {
        imageView = itemView.findViewById<RetryDraweeView>(R.id.readerImageView)
    }

    fun getImageView() = imageView
}
