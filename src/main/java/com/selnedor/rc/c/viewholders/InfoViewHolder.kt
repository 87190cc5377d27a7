/*
 * Binds the header of a comic's info page. It wires a collect toggle that stores the comic's
 * collection flag in the bookshelf database, and a button that opens the reader for the given
 * volumes. Both handlers capture the comic and vols passed to this bind.
 */
package com.selnedor.rc.c.viewholders

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.selnedor.rc.R
import com.selnedor.rc.activity.ComicReaderActivity
import com.selnedor.rc.core.BackgroundExecutor
import com.selnedor.rc.core.BookshelfDb
import com.selnedor.rc.data.dao.upsert
import com.selnedor.rc.data.model.Comic
import com.selnedor.rc.data.model.ComicVols
import com.selnedor.rc.util.Analytics

class InfoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Returns null and wires nothing when comic is null; otherwise it returns the same comic
     * instance.
     */
    fun bindInfo(comic: Comic?, vols: ComicVols?): Comic? {
        if (comic == null) return null

        // The image starts from the comic's own state, so the first tap on a collected comic
        // removes it.
        itemView.findViewById<ImageView>(R.id.infoAddCollectionImg).isSelected = comic.inCollect
        itemView.findViewById<ConstraintLayout>(R.id.infoAddCollectionWrapper).setOnClickListener {
            // Analytics settings
            Analytics.logEvent("介紹頁", "瀏覽頁", "收藏")

            // Add/remove to the collection
            itemView.findViewById<ImageView>(R.id.infoAddCollectionImg).isSelected = !itemView.findViewById<ImageView>(R.id.infoAddCollectionImg).isSelected
            // The model copies the toggled view state, so repeated taps alternate inCollect
            // between true and false.
            comic.inCollect = itemView.findViewById<ImageView>(R.id.infoAddCollectionImg).isSelected

            // Each tap triggers its own background upsert of the whole comic.
            BackgroundExecutor.execute { BookshelfDb.getDatabase(itemView.context).getBookshelfDao().upsert(comic) }
        }

        itemView.findViewById<TextView>(R.id.infoMoveToNext).setOnClickListener {
            // Analytics settings
            Analytics.logEvent("介紹頁", "瀏覽頁", "完整觀看")

            // Go to comic reader page
            val intent = Intent(itemView.context, ComicReaderActivity::class.java)
            intent.putExtra("ComicInfoId", comic.id)

            // Changes the caller's ComicVols object in place before it is sent. When vols is null,
            // the extra is put as null.
            vols?.needMoveNext = false
            // This overload requires ComicVols to be Parcelable or Serializable, so the reader
            // receives a copy and not this instance.
            intent.putExtra("ComicVols", vols)
            itemView.context.startActivity(intent)
        }

        return comic
    }

}
