/*
 * Shows a vertical list of topics with pull-to-refresh and a loading animation. A TopicTask is
 * enqueued on resume while the adapter is empty, or on a pull-down refresh. The result arrives as
 * a ComicTopicListResponse on the main thread through the EventBus, which ends the refresh, hides
 * the loading view and hands the lists to the adapter. The fragment listens only between onResume
 * and onPause, so a response posted while it is paused is missed, and the next resume reloads only
 * if the adapter still has no items.
 */
package com.selnedor.rc.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.biao.pulltorefresh.PtrLayout
import com.biao.pulltorefresh.OnRefreshListener
import com.selnedor.rc.R
import com.selnedor.rc.comic.list.TopicAdapter
import com.selnedor.rc.core.BaseFragment
import com.selnedor.rc.custom.ui.LinearLayoutManagerAccurateOffset
import com.selnedor.rc.data.api.TopicTask
import com.selnedor.rc.data.event.ComicTopicListResponse
import com.selnedor.rc.util.Analytics
import com.selnedor.rc.util.DensityUtil
import com.selnedor.rc.util.DisplayUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TopicFragment : BaseFragment() {
    private lateinit var mTopicAdapter: TopicAdapter
    private var statusBarHeight = 0
    // Pull-down refresh reloads the topic list.
    private object RefreshTopicListener: OnRefreshListener {
        override fun onRefresh() {
            TopicTask().enqueue()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setToolbar(null)
        return inflater.inflate(R.layout.fragment_topic, container, false)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetComicTopicResult(result: ComicTopicListResponse) {
        // Only a pull-down refresh puts the layout into the refreshing state; the first load uses
        // the Lottie view instead.
        if (requireView().findViewById<PtrLayout>(R.id.topicRefreshLayout).isRefreshing()) {
            requireView().findViewById<PtrLayout>(R.id.topicRefreshLayout).onRefreshComplete()
        }
        hideLoading()
        mTopicAdapter.setTopics(result.topicLists)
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
        // Logs a screen view on every resume, not only the first.
        Analytics.logScreen("首頁_專題", activity)
        // On the first resume the adapter is empty and a load starts; on later resumes with items,
        // the list is kept and only a pull reloads it.
        if (mTopicAdapter.itemCount == 0) {
            showLoading()
            TopicTask().enqueue()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        statusBarHeight = DisplayUtil.getStatusBarHeight(requireContext())
        // Leaves room above the list for the status bar height plus 44 dp.
        requireView().findViewById<PtrLayout>(R.id.topicRefreshLayout).setPadding(0, statusBarHeight + DensityUtil.dpToPx(44), 0, 0)
        mTopicAdapter = TopicAdapter()
        val linearLayoutManager = LinearLayoutManagerAccurateOffset(context)
        linearLayoutManager.orientation = RecyclerView.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.topicList).layoutManager = linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.topicList).adapter = mTopicAdapter

        requireView().findViewById<PtrLayout>(R.id.topicRefreshLayout).setOnPullDownRefreshListener(RefreshTopicListener)
        requireView().findViewById<PtrLayout>(R.id.topicRefreshLayout).setHeaderView(View.inflate(context, R.layout.ptr_header_view, null))
    }

    private fun showLoading() {
        requireView().findViewById<LottieAnimationView>(R.id.topicLoadingView).visibility = View.VISIBLE
        requireView().findViewById<LottieAnimationView>(R.id.topicLoadingView).playAnimation()
    }

    private fun hideLoading() {
        // INVISIBLE keeps the view's layout space; the animation itself is not stopped here.
        requireView().findViewById<LottieAnimationView>(R.id.topicLoadingView).visibility = View.INVISIBLE
    }
}
