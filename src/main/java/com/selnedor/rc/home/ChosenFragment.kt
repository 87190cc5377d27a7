/*
 * Shows the home feed as a vertical list, with an optional banner row above the index items.
 * Loading is chained: an empty adapter on resume, or a pull-to-refresh, enqueues BannerTask. The
 * banner reply sets the banners, posts a Flag saying whether any exist and enqueues
 * ComicIndexTask, whose sticky reply fills the index rows. Scroll offsets are passed to an
 * optional, weakly held OffsetListener.
 */
package com.selnedor.rc.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.biao.pulltorefresh.PtrHandler
import com.selnedor.rc.R
import com.selnedor.rc.comic.list.ComicIndexAdapter
import com.selnedor.rc.c.listeners.OffsetListener
import com.selnedor.rc.core.BaseFragment
import com.selnedor.rc.custom.ui.LinearLayoutManagerAccurateOffset
import com.selnedor.rc.data.api.BannerTask
import com.selnedor.rc.data.api.ComicIndexTask
import com.selnedor.rc.data.event.BannerResponse
import com.selnedor.rc.data.event.ComicIndexResponse
import com.selnedor.rc.http.util.Flag
import com.selnedor.rc.util.Analytics
import com.selnedor.rc.util.DensityUtil
import com.selnedor.rc.util.DisplayUtil
import kotlinx.android.synthetic.main.fragment_chosen.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.lang.ref.WeakReference

class ChosenFragment : BaseFragment() {

    private lateinit var mChosenAdapter: ComicIndexAdapter
    /**
     * Status bar height plus 44dp, in pixels, used as the top padding while a refresh runs.
     */
    private var headerOffset: Int = 0
    /**
     * Weak, so this fragment does not keep the listener alive; when it is unset or collected,
     * scroll updates are dropped.
     */
    private var scrollCallbackRef: WeakReference<OffsetListener>? = null
    /**
     * Set true by a banner reply that has items, and read by the index handler.
     */
    private var hasBanner: Boolean = false

    private val refreshListener = ChosenRefreshListener

    /**
     * Sticky, so a reply posted before registration is still delivered on register; removing it
     * stops a second delivery on the next onResume.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onComicIndexResult(result: ComicIndexResponse) {
        hideLoading()
        val stickyResult = EventBus.getDefault().getStickyEvent(ComicIndexResponse::class.java)
        if(stickyResult != null) {
            EventBus.getDefault().removeStickyEvent(stickyResult)
        }

        // the banner occupies the first row, so index items shift by one when it is present
        result.indexes.forEachIndexed { index, it ->
            mChosenAdapter.updateItem(it, if (hasBanner) index + 1 else index)
        }
        mChosenAdapter.showMoreFooter(mChosenAdapter.itemCount)
        mChosenAdapter.setUnlocked(DensityUtil.parseIndex(result.index))
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        setToolbar(null)
        return inflater.inflate(R.layout.fragment_chosen, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If dpToPx(44) gives 88 and the status bar is 24px, the offset is 112px.
        headerOffset = DisplayUtil.getStatusBarHeight(context!!) + DensityUtil.dpToPx(44)
        mChosenAdapter = ComicIndexAdapter()
        chosenRefreshLayout.setOnPullDownRefreshListener(refreshListener)
        chosenRefreshLayout.setHeaderView(View.inflate(context, R.layout.header_pull_refresh_universal, null))

        chosenRefreshLayout.setHeaderPtrHandler(object : PtrHandler {
            override fun onPercent(offset: Float) {
            }

            // Padding is added while the refresh header is showing, so it clears the toolbar, and
            // removed by onRefreshEnd(), since the first row carries the toolbar's padding.
            override fun onRefreshEnd() {
                chosenRefreshLayout.setPadding(0, 0, 0, 0)
            }

            override fun onRefreshBegin() {
                chosenRefreshLayout.setPadding(0, headerOffset, 0, 0)
            }

        })

        val layoutManager = LinearLayoutManagerAccurateOffset(context).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        chosenList.layoutManager = layoutManager
        chosenList.adapter = mChosenAdapter
        chosenList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Passes the list's total vertical offset in pixels, not the dy of this step.
                scrollCallbackRef?.get()?.onOffsetScrolled(recyclerView.computeVerticalScrollOffset().toFloat())
            }
        })
    }

    override fun onResume() {
        super.onResume()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        Analytics.logScreen("首頁_精選", activity)
        // The banner request starts the chain, so with items already present, returning to the
        // fragment loads nothing.
        if (mChosenAdapter.itemCount == 0) {
            showLoading()
            BannerTask().enqueue()
        }
    }

    override fun onPause() {
        super.onPause()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetBannerResult(result: BannerResponse) {
        // Only a pull-to-refresh leaves the layout refreshing, so first loads skip this step.
        if (chosenRefreshLayout.isRefreshing()) {
            chosenRefreshLayout.onRefreshComplete()
        }
        hideLoading()
        showLoading()
        // Index items are requested only after a banner reply, so every load fetches the banners
        // first.
        ComicIndexTask().enqueue()
        if (result.banners.size > 0) {
            hasBanner = true
            // Tells other event bus subscribers whether banners exist.
            EventBus.getDefault().post(Flag(true))
        } else {
            EventBus.getDefault().post(Flag(false))
        }
        // The banner data is passed even when the banner list is empty.
        mChosenAdapter.setBannerData(result)
    }

    private fun showLoading() {
        chosenLoadingView.setVisibility(View.VISIBLE)
        chosenLoadingView.playAnimation()
    }

    private fun hideLoading() {
        // INVISIBLE rather than GONE, so the view keeps its space in the layout.
        chosenLoadingView.setVisibility(View.INVISIBLE)
    }

    /**
     * The callback is held in a field rather than in the arguments Bundle.
     */
    fun newInstance(scrollCallback: WeakReference<OffsetListener>?): ChosenFragment = ChosenFragment().apply {
        scrollCallbackRef = scrollCallback
    }
}
