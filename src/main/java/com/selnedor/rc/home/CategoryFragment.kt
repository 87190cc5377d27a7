/*
 * Shows all categories in a three-column grid under a header padded by the status bar height.
 * CategoryTask fetches the list on the first resume and on pull-to-refresh. Its CategoryResponse
 * reply is received on the main thread, only while the fragment is resumed, and is handed to the
 * adapter whole.
 */
package com.selnedor.rc.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.biao.pulltorefresh.OnRefreshListener
import com.selnedor.rc.R
import com.selnedor.rc.comic.list.CategoryAdapter
import com.selnedor.rc.core.BaseFragment
import com.selnedor.rc.custom.ui.SpacingItemDecoration
import com.selnedor.rc.data.api.CategoryTask
import com.selnedor.rc.data.event.CategoryResponse
import com.selnedor.rc.util.Analytics
import com.selnedor.rc.util.DensityUtil
import com.selnedor.rc.util.DisplayUtil
import kotlinx.android.synthetic.main.fragment_category.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CategoryFragment : BaseFragment() {

    private lateinit var mCateAdapter: CategoryAdapter
    /**
     * Measured in onCreateView and applied in onViewCreated as the header's top padding, in
     * pixels.
     */
    private var headerPadding: Int = 0

    /**
     * Holds no reference to this fragment, so its result comes back only through the event bus.
     */
    private val refreshListener: OnRefreshListener = CategoryRefreshListener

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        setToolbar(null)
        headerPadding = DisplayUtil.getStatusBarHeight(context!!)
        return inflater.inflate(R.layout.fragment_category, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        cateHeader.setPadding(
                0,
                headerPadding,
                0,
                0
        )
        cateHeader.setBackgroundColor(
                resources.getColor(android.R.color.white, null)
        )
        cateSearchBtn.setOnClickListener(searchClickListener)
        mCateAdapter = CategoryAdapter()
        val layoutManager = GridLayoutManager(
                context,
                3
        )
        layoutManager.orientation = RecyclerView.VERTICAL
        cateList.layoutManager = layoutManager
        cateList.addItemDecoration(
                SpacingItemDecoration(
                        DensityUtil.dpToPx(5),
                        0,
                        DensityUtil.dpToPx(5),
                        DensityUtil.dpToPx(10)
                )
        )
        cateList.adapter = mCateAdapter

        cateRefreshLayout.setOnPullDownRefreshListener(refreshListener)
        cateRefreshLayout.setHeaderView(View.inflate(context, R.layout.header_pull_refresh_universal, null))

        Analytics.logScreen("分類列表", activity)
    }

    override fun onResume() {
        super.onResume()
        // Registration lasts until onPause, so a reply posted while the fragment is paused is not
        // received.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // An empty adapter means no reply has been shown yet, while a filled one is kept as it is
        // on return.
        if (mCateAdapter.itemCount == 0) {
            cateLoadingView.show()
            CategoryTask().enqueue()
        }
    }

    override fun onPause() {
        super.onPause()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetCategoryNotify(result: CategoryResponse) {
        // This handler serves both the first load and a refresh, so the animation is stopped only
        // when one is running.
        if (cateRefreshLayout.isRefreshing()) {
            cateRefreshLayout.onRefreshComplete()
        }
        cateLoadingView.hide()
        // There is no paging here: the reply's whole list goes to the adapter at once.
        mCateAdapter.setCategories(result.categories)
    }
}
