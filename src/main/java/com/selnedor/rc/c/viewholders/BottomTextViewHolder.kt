/*
 * Shows a single line of text in a list footer cell.
 */
package com.selnedor.rc.c.viewholders

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selnedor.rc.R

class BottomTextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Overwrites the footer text on every bind.
     */
    fun bindText(txt: String) {
        itemView.findViewById<TextView>(R.id.listBottomText).text = txt
    }
}
