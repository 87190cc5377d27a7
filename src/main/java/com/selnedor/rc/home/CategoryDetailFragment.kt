/*
 * Shows one category's comics in a three-column grid, loaded page by page through CategoryListTask
 * using the id and type from the fragment arguments. Replies arrive as CategoryListResponse events
 * on the main thread while the fragment is resumed. The first resume, pull-to-refresh and the
 * adapter's load-more callback all request the page held in page, and the reply handler advances
 * that page.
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
import com.selnedor.rc.comic.list.ComicTypeListAdapter
import com.selnedor.rc.c.listeners.PageSelectListener
import com.selnedor.rc.core.BaseFragment
import com.selnedor.rc.custom.ui.SpacingItemDecoration
import com.selnedor.rc.data.api.CategoryListTask
import com.selnedor.rc.data.event.CategoryListResponse
import com.selnedor.rc.util.Analytics
import com.selnedor.rc.util.DensityUtil
import kotlinx.android.synthetic.main.fragment_category_detail.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CategoryDetailFragment : BaseFragment() {

    /**
     * Read from the arguments on each access, and missing arguments give 0.
     */
    private val categoryId: Long get() = arguments?.getLong("CateID") ?: 0
    private val type: Int get() = arguments?.getInt("Type") ?: 0
    /**
     * Holds the next page to request, and each non-null reply adds one, so after page 1 arrives
     * load-more asks for page 2.
     */
    private var page: Int = 1
    private lateinit var mCategoryDetailListAdapter: ComicTypeListAdapter

    private val refreshListener: OnRefreshListener = object : OnRefreshListener {
        override fun onRefresh() {
            // With page at 1, the reply handler clears the old items instead of appending to them.
            page = 1
            CategoryListTask(categoryId, type, page).enqueue()
        }
    }

    private val categoryName: String get() = arguments?.getString("CateName") ?: ""

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        setToolbar(null)
        return inflater.inflate(R.layout.fragment_category_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mCategoryDetailListAdapter = ComicTypeListAdapter().apply {
            setLoadMoreListener(loadMoreListener)
        }
        val layoutManager = GridLayoutManager(context, 3).apply {
            orientation = RecyclerView.VERTICAL
        }
        cateDetailList.layoutManager = layoutManager
        // spanCount is 3, set when the manager was built, so a full-row item takes three columns.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // items of view type 0 take one column, everything else spans the full row
                return when (mCategoryDetailListAdapter.getItemViewType(position)) {
                    ComicTypeListAdapter.TYPE_LIST -> {
                        1
                    }

                    else -> {
                        layoutManager.spanCount
                    }
                }
            }
        }
        cateDetailList.addItemDecoration(
                SpacingItemDecoration(
                        DensityUtil.dpToPx(4),
                        DensityUtil.dpToPx(10),
                        DensityUtil.dpToPx(4),
                        DensityUtil.dpToPx(10)
                )
        )
        cateDetailList.adapter = mCategoryDetailListAdapter

        cateListRefreshLayout.setOnPullDownRefreshListener(refreshListener)
        cateListRefreshLayout.setHeaderView(View.inflate(context, R.layout.header_pull_refresh_dark, null))
        // Any type other than 0 or 1 gets the third title.
        val title = when (type) {
            0 -> "推薦"
            1 -> "連載"
            else -> "完結"
        }
        Analytics.logEvent("分類頁", categoryName, title)
        Analytics.logScreen("分類詳細列表-$title", activity)
    }

    override fun onResume() {
        super.onResume()
        // Registration is undone in onPause, so replies posted while the fragment is paused are
        // not delivered here.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Only an empty list triggers a load, so coming back to the fragment keeps the pages
        // already shown.
        if (mCategoryDetailListAdapter.itemCount == 0) {
            cateDetailLoadingView.show()
            CategoryListTask(categoryId, type, page).enqueue()
        }
    }

    override fun onPause() {
        super.onPause()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetCategoryListResult(result: CategoryListResponse) {
        // Every tab of the pager is subscribed; each takes only the replies for its own type.
        if (result.index != type) return
        // Only a pull-to-refresh leaves the layout refreshing, so first loads and load-more skip
        // this step.
        if (cateListRefreshLayout.isRefreshing()) {
            cateListRefreshLayout.onRefreshComplete()
        }
        cateDetailLoadingView.hide()
        // page still holds the number that was requested, so 1 means a first load or a refresh.
        if (page == 1) {
            mCategoryDetailListAdapter.clear()
        }
        // A null list leaves page unchanged, so the next request repeats it; an empty list still
        // advances page but adds no loading footer.
        if (result.categoryList != null) {
            mCategoryDetailListAdapter.appendComicList(result.categoryList!!.list)
            page++
            if (result.categoryList!!.list.isNotEmpty()) {
                mCategoryDetailListAdapter.addLoadingFooter()
            }
        }
    }

    /**
     * Though written after onViewCreated, this initializer runs during construction, so the
     * listener already exists when the adapter receives it.
     */
    private val loadMoreListener: PageSelectListener = object : PageSelectListener {
        override fun onPageSelected(position: Int) {
            CategoryListTask(categoryId, type, page).enqueue()
        }
    }

    /**
     * Arguments are kept in a Bundle, so they are restored if the system recreates the fragment.
     */
    fun newInstance(cateName: String, cateId: Long, type: Int): CategoryDetailFragment = CategoryDetailFragment().apply {
        arguments = Bundle().apply {
            putString("CateName", cateName)
            putLong("CateID", cateId)
            putInt("Type", type)
        }
    }
}
