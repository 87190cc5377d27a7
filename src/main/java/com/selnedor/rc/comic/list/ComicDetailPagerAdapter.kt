/*
 * Drives a view pager for one comic: position 0 shows the volume catalog, and every later position
 * shows the comic info page. The setters store the comic, the volume list or the selected volume
 * and then call notifyDataSetChanged. Because getItemPosition returns POSITION_NONE, the pages are
 * then rebuilt from the new state.
 */
package com.selnedor.rc.comic.list

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.selnedor.rc.data.model.Comic
import com.selnedor.rc.data.model.ComicVols
import com.selnedor.rc.home.CatalogFragment
import com.selnedor.rc.home.ComicInfoFragment

class ComicDetailPagerAdapter(private val mInfoMenu: ArrayList<String>, fm: FragmentManager) :
    FragmentStatePagerAdapter(fm) {

    private var comic: Comic? = null
    private var selectedVolume: ComicVols? = null
    private var volumes = ArrayList<ComicVols>()

    override fun getItem(position: Int): Fragment =
        when (position) {
            // The comic id, the selection, the volume list and the status label are read only when
            // the page is created.
            0 -> CatalogFragment().newInstance(comic?.id, selectedVolume, volumes, statusLabel)
            else -> ComicInfoFragment().newInstance(comic)
        }

    override fun getCount(): Int = mInfoMenu.size

    override fun getPageTitle(position: Int): CharSequence = mInfoMenu[position]

    fun setComicAndVols(comic: Comic?, comicVols: ArrayList<ComicVols>) {
        volumes.clear()
        this.comic = comic
        volumes.addAll(comicVols)
        notifyDataSetChanged()
    }

    fun setComic(comic: Comic?) {
        this.comic = comic
        notifyDataSetChanged()
    }

    fun setVols(comicVols: ArrayList<ComicVols>) {
        volumes.clear()
        volumes.addAll(comicVols)
        notifyDataSetChanged()
    }

    /**
     * Searches only the volumes already loaded by setVols or setComicAndVols. An unknown id clears
     * the selection and returns null.
     */
    fun selectVolume(volumeId: Long): ComicVols? {
        selectedVolume = volumes.find { it.id == volumeId }
        notifyDataSetChanged()
        return selectedVolume
    }

    /**
     * A status of 1 picks the first label; any other status, or a null comic, picks the second.
     */
    private val statusLabel: String
        get() = if (comic?.status == 1) "完結" else "連載"

    override fun getItemPosition(obj: Any): Int = POSITION_NONE

}
