/*
 * Shows footer text in the second list style's bottom cell.
 */
package com.selnedor.rc.c.viewholders

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selnedor.rc.R

class Style2BottomTextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Sets the style2BottomText view; it is otherwise the same as BottomTextViewHolder.
     */
    fun bindText(txt: String) {
        itemView.findViewById<TextView>(R.id.style2BottomText).text = txt
    }
}
