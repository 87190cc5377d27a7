/*
 * Lists a comic's volumes as catalog rows, marking the row equal to the selected volume as
 * selected and flagging one volume as the default. A click on a row is passed to the listener,
 * held through a SoftReference so the adapter alone does not keep it reachable. select records the
 * choice, enqueues a ComicImgDownloadTask with the chosen id and the current volume list, and
 * redraws every row so the selection mark moves.
 */
package com.selnedor.rc.comic.list

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.selnedor.rc.R
import com.selnedor.rc.c.listeners.VolumesListener
import com.selnedor.rc.c.viewholders.CatalogViewHolder
import com.selnedor.rc.data.api.ComicImgDownloadTask
import com.selnedor.rc.data.model.ComicVols
import java.lang.ref.SoftReference

class ComicVolsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var selected: ComicVols? = null
        private set

    private var listener: SoftReference<VolumesListener>? = null
    private var defaultVol: ComicVols? = null

    val vols = arrayListOf<ComicVols>()

    fun setVols(vols: ArrayList<ComicVols>) {
        this.vols.clear()
        this.vols.addAll(vols)
        // An empty list keeps the previous defaultVol, and reverseVols does not change it, so
        // after a reverse the default is the volume now at the end.
        if (vols.size != 0) {
            defaultVol = this.vols[0]
        }
        notifyDataSetChanged()
    }

    fun reverseVols() {
        vols.reverse()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return vols.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.isSelected = false
        selected?.let {
            holder.itemView.isSelected = vols[position] == it
        }
        (holder as CatalogViewHolder).bindVolume(vols[position], vols[position] == defaultVol)
        holder.itemView.setOnClickListener {
            listener?.get()?.onVolumesSelected(vols[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // catalog item layout
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_catalog_item, parent, false)
        return CatalogViewHolder(view)
    }

    fun select(sel: ComicVols) {
        selected = sel

        ComicImgDownloadTask(sel.id, vols).enqueue()
        notifyDataSetChanged()
    }

    fun setListener(volumesListener: VolumesListener) {
        listener = SoftReference(volumesListener)
    }
}
