/*
 * Shows a fixed list of six member menu rows, each with an icon from the member_icons typed array
 * and a title from the member_titles string array, both looked up by position. onCreateViewHolder
 * reloads both arrays, recycling the previous TypedArray, and onBindViewHolder passes the current
 * ones to MemberListHolder.bind. bind resets the optional views, then row 1 shows the free space
 * of external storage in megabytes and row 2 shows the version and update views in place of the
 * enter icon.
 */
package com.selnedor.rc.comic.list

import android.content.res.TypedArray
import android.os.Environment
import android.os.StatFs
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selnedor.rc.R
import com.selnedor.rc.core.GlideUtils

class MemberListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var icons: TypedArray? = null
    private var titles: Array<String>? = null

    override fun getItemCount(): Int {
        // Fixed at 6, so both resource arrays must hold at least six entries in the same order.
        return 6
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // icon and title resource arrays; the array of an earlier holder is recycled first
        icons?.recycle()
        icons = parent.context.resources.obtainTypedArray(R.array.member_icons)
        titles = parent.context.resources.getStringArray(R.array.member_titles)
        // member list item layout
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_member_list, parent, false)
        return MemberListHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MemberListHolder && itemCount > 0) {
            val icons = icons ?: return
            val titles = titles ?: return
            holder.bind(icons, titles, position)
        }
    }

    class MemberListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(iconSet: TypedArray, titleSet: Array<String>, i: Int) {
            // Reset to the common state first, because a recycled holder may still show the extras
            // of row 1 or row 2.
            itemView.findViewById<TextView>(R.id.memberListCacheSize).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.memberListVersion).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.checkUpdate).visibility = View.GONE
            itemView.findViewById<ImageView>(R.id.memberListEnterIcon).visibility = View.VISIBLE

            GlideUtils.with(itemView)
                .load(iconSet.getResourceId(i, 0))
                .into(itemView.findViewById<ImageView>(R.id.memberListIcon))

            itemView.findViewById<TextView>(R.id.memberListTxt1).text = titleSet[i]

            when (i) {
                1 -> {
                    itemView.findViewById<TextView>(R.id.memberListCacheSize).visibility =
                        View.VISIBLE
                    val stat = StatFs(Environment.getExternalStorageDirectory().path)
                    // Converting blockSize to Long before the multiply keeps the product from
                    // overflowing Int above 2 GB; for example 4096-byte blocks with 262144
                    // available give 1073741824 bytes, divided by 1048576 to give 1024 megabytes.
                    val sdAvailSize = stat.blockSize.toLong() * stat.availableBlocks / 1048576
                    itemView.findViewById<TextView>(R.id.memberListCacheSize).text =
                        sdAvailSize.toString()
                }
                2 -> {
                    itemView.findViewById<TextView>(R.id.memberListVersion).visibility =
                        View.VISIBLE
                    itemView.findViewById<TextView>(R.id.checkUpdate).visibility = View.VISIBLE
                    itemView.findViewById<ImageView>(R.id.memberListEnterIcon).visibility =
                        View.GONE
                }
            }
        }
    }
}
