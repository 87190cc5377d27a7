/*
 * Fills one history-list row from a Comic and wires two click actions on it. bindComic draws the
 * cover, title, author, date and read status, and sets the collect button's selected state and
 * label from inCollect. Tapping the row opens the comic's info screen at its current volume.
 * Tapping the collect wrapper flips the selection, writes it back into the same Comic object, and
 * upserts that object into the bookshelf database on a background executor.
 */
package com.selnedor.rc.c.viewholders

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.selnedor.rc.R
import com.selnedor.rc.activity.ComicInfoStyle2Activity
import com.selnedor.rc.core.BackgroundExecutor
import com.selnedor.rc.core.BookshelfDb
import com.selnedor.rc.data.dao.upsert
import com.selnedor.rc.data.model.Comic
import com.selnedor.rc.util.Analytics
import com.selnedor.rc.util.DensityUtil

/**
 * 歷史紀錄的Holder
 */
class HistoryComicHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Returns its argument unchanged so a caller can chain on it. A null comic leaves the row's
     * views as they were, including any listeners set by an earlier bind.
     */
    fun bindComic(comic: Comic?) : Comic? {
        comic?.also { c ->
            with(itemView) {
                // The cover is center-cropped and then rounded with a 5 dp corner radius, and the
                // loading drawable is shown both while loading and when the load fails.
                Glide.with(this)
                    .load(c.cover)
                    .apply(
                        RequestOptions()
                            .transforms(CenterCrop(), RoundedCorners(DensityUtil.dpToPx(5)))
                            .placeholder(R.drawable.ic_loading)
                            .error(R.drawable.ic_loading)
                    )
                    .into(this.findViewById<ImageView>(R.id.historyComicCover))

                this.findViewById<TextView>(R.id.historyComicTitle).also { t ->
                    t.text = c.title
                }
                this.findViewById<TextView>(R.id.historyComicAuthor).also { t ->
                    t.text = c.author
                }
                this.findViewById<TextView>(R.id.historyComicLastReadDate).also { t ->
                    t.text = c.dateUpdate
                }
                // A currentVolSeq of 0 shows only the latest volume; any other value, for example
                // 12, is shown as "12話/" in front of the latest volume.
                if (c.currentVolSeq == 0) {
                    this.findViewById<TextView>(R.id.historyComicStatus).also { t ->
                        t.text = "更新到${c.volume}"
                    }
                } else {
                    this.findViewById<TextView>(R.id.historyComicStatus).also { t ->
                        t.text = "${c.currentVolSeq}話/更新到${c.volume}"
                    }
                }

                // The label and the wrapper's selected state both follow inCollect here, and
                // CollectClickListener keeps the two in step when the user toggles.
                this.findViewById<TextView>(R.id.historyCollectTitle).also { t ->
                    t.text = resources.getString(
                        if (c.inCollect) R.string.library_details_collected
                        else R.string.library_details_banner_add_collect
                    )
                }

                this.findViewById<ConstraintLayout>(R.id.historyAddToCollectWrapper).also { v ->
                    v.isSelected = c.inCollect
                }

                // Both listeners are replaced on every bind, so a recycled row never acts on the
                // comic it showed before.
                this.findViewById<ConstraintLayout>(R.id.historyAddToCollectWrapper).setOnClickListener(CollectClickListener(c, this, this@HistoryComicHolder, c))

                itemView.setOnClickListener(OpenComicClickListener(c, this, this@HistoryComicHolder, c))
            }
        }

        return comic
    }

    private class OpenComicClickListener(
            val comic: Comic,
            view: View,
            val holder: HistoryComicHolder,
            comic2: Comic
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            holder.itemView.context.run {
                // The extras carry the comic id and the volume the reader last reached, so the
                // info screen gets both.
                startActivity(Intent(this, ComicInfoStyle2Activity::class.java).apply {
                    putExtra("ComicInfoId", comic.id)
                    putExtra("ComicVolumeId", comic.currentVolId)
                })
            }
        }
    }

    private class CollectClickListener(
        val comic: Comic,
        val rootView: View,
        val holder: HistoryComicHolder,
        comic2: Comic
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            Analytics.logEvent("歷史列表", "加入收藏", comic.title)

            // The view's selected state drives the change: it is flipped first and then copied
            // into comic.inCollect, so the label below and the database write both see the new
            // value.
            rootView.findViewById<ConstraintLayout>(R.id.historyAddToCollectWrapper).also { v ->
                v.isSelected = !v.isSelected
                comic.inCollect = v.isSelected
            }

            rootView.findViewById<TextView>(R.id.historyCollectTitle).also { t ->
                t.text = rootView.resources.getString(
                    if (comic.inCollect) R.string.library_details_collected
                    else R.string.library_details_banner_add_collect
                )
            }

            // The upsert runs off the main thread with the whole Comic, after the wrapper and
            // label already show the new state.
            BackgroundExecutor.execute {
                holder.itemView.context.also { context ->
                    BookshelfDb.getDatabase(context).getBookshelfDao().upsert(comic)
                }
            }
        }
    }
}
