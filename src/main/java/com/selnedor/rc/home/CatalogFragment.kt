/*
 * Shows one comic's volumes in a four-column grid, marks the chosen volume and opens
 * ComicReaderActivity for the volume that is tapped. newInstance puts the id, the selected volume,
 * the volume list and the status into a Bundle. The getters read these back from the arguments on
 * each access, so no copy is kept in a field. onViewCreated builds the adapter, the grid, the
 * status line and the sort toggle. The toggle changes the header and the adapter's order together,
 * and the ascending flag is used only for the header's icon and label.
 */
package com.selnedor.rc.home

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selnedor.rc.R
import com.selnedor.rc.activity.ComicReaderActivity
import com.selnedor.rc.c.listeners.VolumesListener
import com.selnedor.rc.comic.list.ComicVolsAdapter
import com.selnedor.rc.core.BaseFragment
import com.selnedor.rc.core.GlideUtils
import com.selnedor.rc.custom.ui.SpacingItemDecoration
import com.selnedor.rc.data.model.ComicVols
import com.selnedor.rc.util.Analytics
import com.selnedor.rc.util.DensityUtil

/**
 * Lists the volumes of one comic in a four-column grid and opens the reader for the tapped volume.
 * The comic's id, volumes and status are kept in the arguments, so they are restored if the system
 * recreates the fragment.
 */
class CatalogFragment : BaseFragment() {

    /**
     * A missing id reads as 0L, the same value newInstance stores when it is given a null id.
     */
    private val comicInfoId: Long get() = arguments?.getLong("ComicInfoId") ?: 0L
    /**
     * The safe cast turns a missing entry, or one of another type, into an empty list, so the grid
     * is empty and the count reads 0.
     */
    private val volumes: ArrayList<ComicVols> get() = arguments?.getSerializable("ComicVolsList") as? ArrayList<ComicVols> ?: ArrayList()
    /**
     * A missing entry gives null, so onViewCreated leaves every volume unselected.
     */
    private val selectedVol: ComicVols? get() = arguments?.getSerializable("ComicVols") as ComicVols?
    private val status: String get() = arguments?.getString("Status") ?: ""
    /**
     * Not saved in the arguments, so a recreated fragment starts ascending again while the adapter
     * is rebuilt from the unreversed list.
     */
    private var ascending = true

    /**
     * Created in onViewCreated; volClickListener uses it, and only this adapter is given that
     * listener.
     */
    private lateinit var catalogAdapter: ComicVolsAdapter

    /**
     * The list is copied into a new ArrayList, so the Bundle holds a list made by this call.
     */
    fun newInstance(id: Long?, vol: ComicVols?, comicVols: ArrayList<ComicVols>, status: String): CatalogFragment {
        val fragment = CatalogFragment()
        fragment.arguments = Bundle().apply {
            putSerializable("ComicVols", vol)
            putLong("ComicInfoId", id ?: 0L)
            putSerializable("ComicVolsList", ArrayList(comicVols))
            putString("Status", status)
        }
        return fragment
    }

    /**
     * Marks the tapped volume first, then starts the reader with the comic id and that volume;
     * when the fragment has no context, only the selection changes.
     */
    private val volClickListener = object : VolumesListener {
        override fun onVolumesSelected(vol: ComicVols) {
            catalogAdapter.select(vol)
            context?.let { context ->
                val intent: Intent = Intent(context, ComicReaderActivity::class.java).apply {
                    putExtra("ComicInfoId", comicInfoId)
                    putExtra("ComicVols", vol)
                }
                context.startActivity(intent)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setToolbar(null)
        return inflater.inflate(R.layout.fragment_catalog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        catalogAdapter = ComicVolsAdapter()
        selectedVol?.let { catalogAdapter.select(it) }
        catalogAdapter.setVols(volumes)
        catalogAdapter.setListener(volClickListener)

        // GridLayoutManager extends LinearLayoutManager, so it can be held under that type; with 4
        // spans and vertical scrolling, 10 volumes lay out as rows of 4, 4 and 2.
        val layoutManager: LinearLayoutManager = GridLayoutManager(context, 4)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.DetailCatalogList).setLayoutManager(layoutManager)
        // The fourth argument is 13 dp, converted to pixels for the screen density; the other
        // three arguments are zero.
        requireView().findViewById<RecyclerView>(R.id.DetailCatalogList).addItemDecoration(SpacingItemDecoration(0, 0, 0, DensityUtil.dpToPx(13)))
        requireView().findViewById<RecyclerView>(R.id.DetailCatalogList).setAdapter(catalogAdapter)
        // Sets the ascending icon and label before any tap.
        updateSortingViews()
        // The count is read after setVols, so 12 volumes give "共12話 " followed by the status, and
        // an empty status leaves a trailing space.
        requireView().findViewById<TextView>(R.id.catalogStatus).text  = String.format("共%d話 %s", catalogAdapter.itemCount, status)

        // Each tap flips the order flag and swaps icon and label, then reverses the adapter's
        // volumes.
        requireView().findViewById<ConstraintLayout>(R.id.catalogSortingWrapper).setOnClickListener {
            ascending = !ascending
            updateSortingViews()
            catalogAdapter.reverseVols()
        }
        Analytics.logScreen("介紹頁_目錄頁", activity)
    }

    /**
     * Reads the flag, so it must run after the flag is flipped; the icon is loaded through
     * GlideUtils into the same ImageView the request was built with.
     */
    private fun updateSortingViews() {
        GlideUtils.with(requireView().findViewById<ImageView>(R.id.catalogSortingImg))
            .load(
                if (ascending) R.drawable.ic_sort_ascending
                else R.drawable.ic_sort_descending
            )
            .applyOptions()
            .into(requireView().findViewById<ImageView>(R.id.catalogSortingImg))

        requireView().findViewById<TextView>(R.id.catalogSortingTxt).setText(
            resources.getString(
                if (ascending) R.string.sort_ascending
                else R.string.sort_descending
            )
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
