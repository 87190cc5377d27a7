/*
 * Binds one bookshelf comic into a grid or list cell: it loads the cover, title, reading progress
 * and selector state, and installs a click handler. The behaviour of the click depends on the
 * selection mode passed at bind time. In selection mode, a tap toggles the comic's selected flag
 * and writes the comic back to the bookshelf database on a background thread. Otherwise, a tap
 * logs an analytics event and opens the reader at the comic's current volume.
 */
package com.selnedor.rc.c.viewholders

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.selnedor.rc.R
import com.selnedor.rc.activity.ComicReaderActivity
import com.selnedor.rc.core.BackgroundExecutor
import com.selnedor.rc.core.BookshelfDb
import com.selnedor.rc.data.dao.upsert
import com.selnedor.rc.data.model.Comic
import com.selnedor.rc.util.Analytics
import com.selnedor.rc.util.DensityUtil

class BookshelfViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Returns null without touching any view when comic is null; otherwise it returns the same
     * instance after binding. The click listener captures selectionMode, so a change of mode takes
     * effect only after the holder is bound again.
     */
    fun bindComic(selectionMode: Boolean, comic: Comic?): Comic? {
        if (comic == null) return null

        Glide.with(itemView).load(comic.cover)
            .apply(RequestOptions().transforms(CenterCrop(), RoundedCorners(DensityUtil.dpToPx(5))).placeholder(R.drawable.ic_comic_book).error(R.drawable.ic_comic_book))
            .into(itemView.findViewById<ImageView>(R.id.bookshelfCover))

        val bookshelfSelector = itemView.findViewById<ImageView>(R.id.bookshelfSelector)
        // Sets the selector from comic.isSelected on every bind, so a recycled view does not keep
        // another item's check mark.
        bookshelfSelector.isSelected = comic.isSelected

        itemView.findViewById<TextView>(R.id.bookshelfTitle).text = comic.title
        // A currentVolSeq of 0 is shown as 1. For example, seq 0 with volume 24 gives "1話/24", and
        // seq 5 gives "5話/24".
        itemView.findViewById<TextView>(R.id.bookshelfStatus).text = "${if (comic.currentVolSeq != 0) comic.currentVolSeq else 1}話/${comic.volume}"

        // Show the comic selector only in selection mode
        if (selectionMode) itemView.findViewById<ImageView>(R.id.bookshelfSelector).visibility = View.VISIBLE
        else itemView.findViewById<ImageView>(R.id.bookshelfSelector).visibility = View.INVISIBLE

        // Replaces any earlier listener on each bind, so only the latest comic and mode respond to
        // taps.
        itemView.setOnClickListener {
            if (selectionMode) {
                // Toggles the view first and then copies its state into the comic, so the model
                // always follows what the user sees.
                itemView.findViewById<ImageView>(R.id.bookshelfSelector).isSelected = !itemView.findViewById<ImageView>(R.id.bookshelfSelector).isSelected
                comic.isSelected = itemView.findViewById<ImageView>(R.id.bookshelfSelector).isSelected

                // The upsert runs off the main thread. It captures the same comic instance that
                // was just changed, so the database receives the new isSelected value.
                BackgroundExecutor.execute { BookshelfDb.getDatabase(itemView.context).getBookshelfDao().upsert(comic) }
            }
            else {
                Analytics.logEvent("收藏列表", "收藏閱讀", comic.title)

                // Go to comic reader page
                val intent = Intent(itemView.context, ComicReaderActivity::class.java)
                intent.putExtra("ComicInfoId", comic.id)
                // Passes both the comic id and its current volume id so that the reader can resume
                // where the user left off.
                intent.putExtra("ComicVolumeId", comic.currentVolId)
                itemView.context.startActivity(intent)
            }
        }

        return comic
    }

}
