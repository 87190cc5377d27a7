/*
 * Shows one search tag as a ranked row and broadcasts the tag when it is tapped. bindTag gives the
 * first three positions a rank number and distinct colors, then sets the tag text. It also
 * installs a listener that reads the text back from the row and posts it as a Tag event on the
 * default EventBus.
 */
package com.selnedor.rc.c.viewholders

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.selnedor.rc.R
import com.selnedor.rc.http.util.Tag
import org.greenrobot.eventbus.EventBus

class SearchTagHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * position is the row's index in the list; a negative value falls into the unranked branches,
     * the same as any index of 3 or more.
     */
    fun bindTag(position: Int, tag: String) {
        with(itemView) {
            // Only positions 0 to 2 get a visible rank number, position + 1, so position 0 shows
            // "1"; a row reused for a later position hides it again.
            if (position in 0..2) {
                this.findViewById<TextView>(R.id.searchTagNo).also { t ->
                    t.text = String.format("${position + 1}")
                    t.visibility = View.VISIBLE
                }
            } else {
                this.findViewById<TextView>(R.id.searchTagNo).visibility = View.GONE
            }

            // Each of the top three ranks gets its own text color and matching number background;
            // other positions take the plain text color back.
            when (position) {
                0 -> {
                    this.findViewById<TextView>(R.id.searchTagTxt).also { t ->
                        t.setTextColor(ContextCompat.getColor(this.context, R.color.colorWarning))
                    }
                    this.findViewById<TextView>(R.id.searchTagNo).also { t ->
                        t.setBackgroundResource(R.drawable.shape_warning_bk)
                    }
                }
                1 -> {
                    this.findViewById<TextView>(R.id.searchTagTxt).also { t ->
                        t.setTextColor(ContextCompat.getColor(this.context, R.color.colorSecondary))
                    }
                    this.findViewById<TextView>(R.id.searchTagNo).also { t ->
                        t.setBackgroundResource(R.drawable.shape_secondary_bk)
                    }
                }
                2 -> {
                    this.findViewById<TextView>(R.id.searchTagTxt).also { t ->
                        t.setTextColor(ContextCompat.getColor(this.context, R.color.colorAccent))
                    }
                    this.findViewById<TextView>(R.id.searchTagNo).also { t ->
                        t.setBackgroundResource(R.drawable.shape_accent_bk)
                    }
                }
                else -> {
                    // Only the text color is reset here. A number background left over from a top
                    // rank stays on the view, but the number itself was hidden above.
                    this.findViewById<TextView>(R.id.searchTagTxt).setTextColor(ContextCompat.getColor(this.context, R.color.text_main))
                }
            }

            this.findViewById<TextView>(R.id.searchTagTxt).also { t ->
                t.text = tag
            }

            // A new listener is set on each bind. It reads the text at click time instead of
            // keeping the tag argument, so it posts whatever the row shows when tapped.
            setOnClickListener(TagClickListener(this))
        }
    }

    private class TagClickListener(val rootView: View) : View.OnClickListener {
        override fun onClick(v: View) {
            // Subscribers receive a Tag built from the row's current text; who gets it depends on
            // which handlers are registered on the default bus.
            EventBus.getDefault().also { bus ->
                bus.post(
                    Tag(
                        rootView.findViewById<TextView>(R.id.searchTagTxt).text
                    )
                )
            }
        }
    }
}
