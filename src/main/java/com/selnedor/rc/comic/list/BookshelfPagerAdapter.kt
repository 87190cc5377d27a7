/*
 * Supplies the bookshelf's pages to a ViewPager: one page for each entry of menuTitles, titled by
 * that entry.
 */
package com.selnedor.rc.comic.list

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.selnedor.rc.home.CollectListFragment
import com.selnedor.rc.home.HistoryFragment

/**
 * Bookshelf pager: position 0 is the collect page, every other position the history page.
 */
class BookshelfPagerAdapter(
    private val menuTitles: ArrayList<String>,
    fm: FragmentManager
) : FragmentPagerAdapter(fm) {

    /**
     * Builds a new fragment on each call; FragmentPagerAdapter asks for one only when its fragment
     * manager holds none for that position.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> CollectListFragment()
            else -> HistoryFragment()
        }
    }

    override fun getCount(): Int {
        // The title list sets the page count, so with three titles, positions 1 and 2 both get a
        // HistoryFragment.
        return menuTitles.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return menuTitles[position]
    }
}
