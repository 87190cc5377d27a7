package com.selnedor.rc.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import com.selnedor.rc.R
import com.selnedor.rc.comic.list.BookshelfPagerAdapter
import com.selnedor.rc.core.BaseFragment
import com.selnedor.rc.data.model.TabStyleModel
import com.selnedor.rc.http.util.BookshelfCancelEvent
import com.selnedor.rc.http.util.ClearHistoryEvent
import com.selnedor.rc.http.util.ShowBookshelfCancelBtnEvent
import com.selnedor.rc.util.DensityUtil
import com.selnedor.rc.util.DisplayUtil
import kotlinx.android.synthetic.main.fragment_bookshelf_tabs.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Header and two tabs, collect at index 0 and history at index 1, plus the cancel and
 * clear-history buttons that act on the child pages.
 */
class BookshelfTabsFragment : BaseFragment() {
    private var statusBarHeight = 0
    private lateinit var mBookshelfViewPagerAdapter: BookshelfPagerAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        setToolbar(null)
        // Kept so the header can be pushed below the status bar once the view exists.
        statusBarHeight = DisplayUtil.getStatusBarHeight(context!!)
        return inflater.inflate(R.layout.fragment_bookshelf_tabs, container, false)
    }

    override fun onPause() {
        super.onPause()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onResume() {
        super.onResume()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowBookshelfCancelBtnNotify(result: ShowBookshelfCancelBtnEvent) {
        // Cancel is toggled between VISIBLE and INVISIBLE, never GONE, so the header layout keeps
        // its space.
        if (requireView().bookshelfCancelTxt.visibility == View.INVISIBLE) {
            requireView().bookshelfCancelTxt.visibility = View.VISIBLE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (requireView().bookshelfHeader.layoutParams as? ConstraintLayout.LayoutParams)?.topMargin = statusBarHeight

        requireView().bookshelfTxt.text = resources.getString(R.string.bookshelf_history)

        val tabArray = arrayListOf<String>()
        tabArray.add(resources.getString(R.string.uiViewPagerCollect))
        tabArray.add(resources.getString(R.string.uiViewPagerHistory))
        mBookshelfViewPagerAdapter = BookshelfPagerAdapter(tabArray, childFragmentManager)
        requireView().bookshelfViewpager.adapter = mBookshelfViewPagerAdapter
        requireView().bookshelfViewpager.addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Runs on every scroll frame. Off the collect tab, cancel is hidden and clear
                // history shown.
                if (position != 0) {
                    if (requireView().bookshelfCancelTxt.visibility == View.VISIBLE) {
                        requireView().bookshelfCancelTxt.visibility = View.INVISIBLE
                    }
                    requireView().bookshelfClearHistoryTxt.visibility = View.VISIBLE
                } else {
                    requireView().bookshelfClearHistoryTxt.visibility = View.INVISIBLE
                    // On the collect tab a cancel event is posted on each scroll callback; the
                    // collect page ignores it unless its controls are showing. Cancel hides with
                    // the select mode it leaves.
                    requireView().bookshelfCancelTxt.visibility = View.INVISIBLE
                    EventBus.getDefault().post(BookshelfCancelEvent())
                }
            }

            override fun onPageSelected(position: Int) {
            }
        })
        requireView().bookshelfTabs.setupWithViewPager(requireView().bookshelfViewpager)
        setTabStyle(TabStyleModel(
            tabsLayout = requireView().bookshelfTabs,
            selectedTextColor = resources.getColor(R.color.tab_active, null),
            unselectedTextColor = resources.getColor(R.color.tab_in_active, null),
            tabIndicatorColor = resources.getColor(R.color.tab_in_active, null),
            tabIndicatorHeight = DensityUtil.dpToPx(4),
            indicatorExtraPadding = DensityUtil.dpToPx(95)
        ), 0, 0)

        requireView().bookshelfCancelTxt.setOnClickListener(cancelListener)
        requireView().bookshelfClearHistoryTxt.setOnClickListener(clearHistoryListener)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private val cancelListener: View.OnClickListener = View.OnClickListener {
        requireView().bookshelfCancelTxt.visibility = View.INVISIBLE
        // Hides the button here and lets the collect page leave select mode through the bus.
        EventBus.getDefault().post(BookshelfCancelEvent())
    }

    private val clearHistoryListener: View.OnClickListener = View.OnClickListener {
        // Only posts the event; the history page is expected to handle the clearing.
        EventBus.getDefault().post(ClearHistoryEvent())
    }
}
