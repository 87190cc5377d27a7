/*
 * Supplies the home screen's pages, one per menu title: position 0 is a ChosenFragment given the
 * offset listener and every other position a TopicFragment, with an analytics event logged on each
 * getItem call. setListener must run before page 0 is created, or that fragment gets a null
 * listener. Returning POSITION_NONE makes the pager treat every existing page as gone whenever the
 * data set is reported changed.
 */
package com.selnedor.rc.comic.list

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.selnedor.rc.c.listeners.OffsetListener
import com.selnedor.rc.util.Analytics
import com.selnedor.rc.home.ChosenFragment
import com.selnedor.rc.home.TopicFragment
import java.lang.ref.WeakReference

class HomePagerAdapter(
    private val menuTitles: ArrayList<String>,
    fm: FragmentManager
) : FragmentPagerAdapter(fm) {
    private var listener: WeakReference<OffsetListener>? = null

    override fun getItem(position: Int): Fragment {
        return when(position) {
            0 -> {
                Analytics.logEvent("首頁", "精選列表", null)
                ChosenFragment().newInstance(listener)
            }

            else -> {
                Analytics.logEvent("首頁", "專題列表", null)
                TopicFragment()
            }
        }
    }

    override fun getCount(): Int {
        return menuTitles.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return menuTitles[position]
    }

    fun setListener(listener: OffsetListener) {
        this.listener = WeakReference(listener)
    }

    override fun getItemPosition(obj: Any): Int {
        return POSITION_NONE
    }
}
