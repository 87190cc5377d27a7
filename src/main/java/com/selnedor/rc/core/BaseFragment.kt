/*
 * Base fragment whose helpers act on the host activity: toolbar and tab-selection calls go to
 * MainFrameActivity and are skipped when the host is some other activity or the fragment is
 * detached. setTabStyle applies a TabStyleModel's colours and indicator to its RcTabLayout, then
 * rewrites each tab's padding and margins. onDestroyView calls the releaseResources hook so
 * subclasses can free view-bound resources.
 */
package com.selnedor.rc.core

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.selnedor.rc.activity.MainFrameActivity
import com.selnedor.rc.activity.SearchActivity
import com.selnedor.rc.util.Analytics
import com.selnedor.rc.custom.ui.RcTabLayout
import com.selnedor.rc.custom.ui.common.Marker
import com.selnedor.rc.data.model.TabStyleModel

abstract class BaseFragment : Fragment() {

    // 釋放資源
    open fun releaseResources() {}

    protected fun setToolbar(marker: Marker?) {
        (activity as? MainFrameActivity)?.setToolbar(marker)
    }

    protected fun jumpPage(pageIndex: Int) {
        (activity as? MainFrameActivity)?.selectTab(pageIndex)
    }

    protected fun setTabStyle(model: TabStyleModel, sideMargin: Int, tabMargin: Int) {
        model.tabsLayout.setTabTextColorsPair(
            model.selectedTextColor,
            model.unselectedTextColor
        )
        model.tabsLayout.setSelectedTabIndicatorColor(model.tabIndicatorColor)
        model.tabsLayout.setSelectedTabIndicatorHeight(model.tabIndicatorHeight)
        model.tabsLayout.setIndicatorExtraPadding(model.indicatorExtraPadding)

        resetTabPadding(model.tabsLayout, sideMargin, tabMargin)
    }

    private fun resetTabPadding(tabs: RcTabLayout, sideMargin: Int, tabMargin: Int) {
        // The layout's first child is treated as the strip of tab views only when it is a
        // ViewGroup; otherwise nothing is changed.
        val mTabStrip = tabs.getChildAt(0)
        if (mTabStrip is ViewGroup) {
            val tabCount = mTabStrip.childCount
            for (i in 0 until tabCount) {
                val tabChild = mTabStrip.getChildAt(i)
                tabChild.minimumWidth = 0
                // 移除左右 padding，保留上下 padding
                tabChild.setPadding(0, tabChild.paddingTop, 0, tabChild.paddingBottom)
                if (tabChild.layoutParams is ViewGroup.MarginLayoutParams) {
                    val lp = tabChild.layoutParams as ViewGroup.MarginLayoutParams
                    // With 3 tabs, sideMargin 16 and tabMargin 8, the left/right margins come out
                    // as 16/8, 8/8 and 8/16; a lone tab takes the i == 0 branch and gets 16/8.
                    if (i == 0) {
                        setMargin(lp, sideMargin, tabMargin)
                    } else if (i == tabCount - 1) {
                        setMargin(lp, tabMargin, sideMargin)
                    } else {
                        setMargin(lp, tabMargin, tabMargin)
                    }
                }
            }
            // The margins were changed on existing layout params, so a new layout pass is needed
            // before they take effect.
            tabs.requestLayout()
        }
    }

    private fun setMargin(lp: ViewGroup.MarginLayoutParams, start: Int, end: Int) {
        lp.leftMargin = start
        lp.rightMargin = end
    }

    protected val searchClickListener = View.OnClickListener {
        // A click after the fragment has lost its context is ignored.
        val context = context ?: return@OnClickListener
        Analytics.logEvent("首頁", "搜尋", "搜尋icon")
        val intent = Intent(context, SearchActivity::class.java)
        context.startActivity(intent)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        releaseResources()
    }
}
