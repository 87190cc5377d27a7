/*
 * Fills one search-result row from a ComicListType and opens that comic when tapped. bind loads
 * the cover, shows the title with every match of the search text colored, and rebuilds the tag
 * list from the comma-separated category field. highlightKeyword finds matches in an
 * accent-stripped, lowercased copy of the title but places the color spans on the original title
 * text.
 */
package com.selnedor.rc.c.viewholders

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.selnedor.rc.R
import com.selnedor.rc.core.BaseItemViewHolder
import com.selnedor.rc.custom.ui.tags.TagView
import com.selnedor.rc.data.model.ComicListType
import com.selnedor.rc.util.DensityUtil
import java.text.Normalizer
import kotlin.math.min

class SearchResultHolder(itemView: View) : BaseItemViewHolder(itemView) {
    /**
     * Returns the given type unchanged; a null type leaves the row as it was, listeners included.
     */
    fun bind(searchText: String, type: ComicListType?) : ComicListType? {
        type?.also { c ->
            with(itemView) {
                Glide.with(this).load(c.cover)
                    .apply(
                        RequestOptions()
                            .transforms(CenterCrop(), RoundedCorners(DensityUtil.dpToPx(5)))
                            .placeholder(R.drawable.ic_loading)
                            .error(R.drawable.ic_loading)
                    )
                    .into(this.findViewById<ImageView>(R.id.searchResultComicCover))
                this.findViewById<TextView>(R.id.searchResultTitle).also { t ->
                    t.text = highlightKeyword(this@with.context, searchText, c.title)
                }
                this.findViewById<TextView>(R.id.searchResultAuthor).also { t ->
                    t.text = c.author
                }
                this.findViewById<TextView>(R.id.searchResultLastReadDate).also { t ->
                    t.text = "更新到:${c.volume}"
                }

                // Tags are cleared first because a recycled row still holds the previous result's
                // tags. A null or blank category leaves the list empty, and each comma-split piece
                // is passed as both tag arguments, so "a,b" gives two tags.
                this.findViewById<TagView>(R.id.searchResultTags).also { tview ->
                    tview.clearTags()

                    if (!c.category.isNullOrBlank()) {
                        c.category.split(",").forEachIndexed { index, s ->
                            tview.addTag(s, s)
                        }
                    }
                }
                setOnClickListener(SearchResultClickListener(c, this, this@SearchResultHolder, c, searchText))
            }
        }
        return type
    }

    private fun highlightKeyword(context: Context, keyword: String, target: String) : CharSequence {
        // NFD splits an accented letter into its base letter plus combining marks, so after the
        // marks are stripped "é" becomes "e" and a search for "e" finds it.
        val normalizedTarget = Normalizer.normalize(target, Normalizer.Form.NFD)
        // Remove combining diacritical Marks (for accents and umlauts)
        val pattern = "\\p{InCombiningDiacriticalMarks}+".toRegex()
        val withoutDiacriticals = normalizedTarget.replace(pattern, "")
        val lowerWithoutDiacriticals = withoutDiacriticals.toLowerCase()

        var startPos = lowerWithoutDiacriticals.indexOf(keyword)

        // With no match, or an empty keyword that would match everywhere, the plain title is
        // returned and no span is built.
        if (startPos < 0 || keyword.isEmpty()) {
            return target
        }
        val sp = SpannableString(target)

        while (startPos >= 0) {
            // Both ends are clamped to the title length so setSpan is never given a range past the
            // end of the text.
            val fixedStartPos = min(startPos, target.length)
            val endPos = min(fixedStartPos + keyword.length, target.length)
            sp.setSpan(ForegroundColorSpan(context.resources.getColor(R.color.colorLink)),
                fixedStartPos, endPos,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // The next search starts at the end of this match in the stripped copy, so each pass
            // moves on (also past a match clamped to the title's end) and ranges never overlap.
            startPos = lowerWithoutDiacriticals.indexOf(keyword, startPos + keyword.length)
        }

        return sp
    }

    private class SearchResultClickListener(
        private val type: ComicListType,
        view: View,
        private val holder: SearchResultHolder,
        type1: ComicListType,
        s: String
    ) :
        View.OnClickListener {
        override fun onClick(v: View) {
            // Opening is handed to the inherited openComicInfo with only the comic id.
            holder.openComicInfo(type.id)
        }
    }
}
