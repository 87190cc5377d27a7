/*
 * Shows a three-column grid of comics for one list type, loaded page by page. Requests go out as
 * ComicListTask(listType, currentPage) from onResume, pull-down refresh and load-more.
 * ComicListResponse events come back on the main thread only while the activity is registered,
 * between onResume and onPause. onGetComicListResult clears the adapter when the response is for
 * page 1, then appends the results and advances currentPage. currentPage is the shared state:
 * refresh resets it to 1 and each response moves it on by one.
 */
package com.selnedor.rc.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.biao.pulltorefresh.PtrLayout
import com.biao.pulltorefresh.OnRefreshListener
import com.selnedor.rc.R
import com.selnedor.rc.comic.list.ComicListDataAdapter
import com.selnedor.rc.c.listeners.PageSelectListener
import com.selnedor.rc.core.BaseActivity
import com.selnedor.rc.custom.ui.LoadingView
import com.selnedor.rc.custom.ui.SpacingItemDecoration
import com.selnedor.rc.data.api.ComicListTask
import com.selnedor.rc.data.event.ComicListResponse
import com.selnedor.rc.util.Analytics
import com.selnedor.rc.util.DensityUtil
import com.selnedor.rc.util.DisplayUtil
import com.yandex.metrica.YandexMetrica

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ComicListActivity: BaseActivity() {
    /**
     * Taken from the "Type" extra, 0 when absent; it is sent with every request and picks the
     * analytics screen.
     */
    private var listType = 0
    /**
     * The next page to request, starting at 1.
     */
    private var currentPage = 1
    private lateinit var listAdapter: ComicListDataAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comic_list)
        val statusBarHeight = DisplayUtil.getStatusBarHeight(this)
        findViewById<ConstraintLayout>(R.id.listHeader).run {
            layoutParams?.let {
                if (it is ConstraintLayout.LayoutParams) {
                    // Moves the header below the status bar, only when its params are
                    // ConstraintLayout params.
                    it.topMargin = statusBarHeight
                }
            }
        }
        listType = intent?.getIntExtra("Type", 0) ?: 0
        findViewById<TextView>(R.id.listTxt).apply {
            text = intent?.getStringExtra("Title")
        }
        findViewById<PtrLayout>(R.id.listRefreshLayout).run {
            setOnPullDownRefreshListener(refreshListener)
            setHeaderView(View.inflate(this@ComicListActivity, R.layout.header_pull_refresh_list, null))
        }

        listAdapter = ComicListDataAdapter().apply {
            setLoadMoreListener(loadMoreListener)
        }
        // Three columns with 4dp horizontal and 10dp vertical spacing from the decoration.
        GridLayoutManager(this, 3).apply {
            orientation = GridLayoutManager.VERTICAL
        }.let {
            findViewById<RecyclerView>(R.id.comicSectionList).apply {
                layoutManager = it
            }
            findViewById<RecyclerView>(R.id.comicSectionList).apply {
                addItemDecoration(SpacingItemDecoration(DensityUtil.dpToPx(4), DensityUtil.dpToPx(10), DensityUtil.dpToPx(4), DensityUtil.dpToPx(10)))
            }
            findViewById<RecyclerView>(R.id.comicSectionList).apply {
                adapter = listAdapter
            }
        }

        findViewById<ImageView>(R.id.listBackBtn).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                this@ComicListActivity.onBackPressed()
            }
        })

        // Types outside 1 to 4 log no screen.
        when(listType) {
            1 -> Analytics.logScreen("首頁_精選_日更", this)
            2 -> Analytics.logScreen("首頁_精選_熱門", this)
            3 -> Analytics.logScreen("首頁_精選_新番", this)
            4 -> Analytics.logScreen("首頁_精選_小司機", this)
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetComicListResult(result: ComicListResponse) {
        // Ends the refresh indicator when a pull-down started the request; the loading view shown
        // by load-more is hidden in every case.
        if (findViewById<PtrLayout>(R.id.listRefreshLayout).isRefreshing()) {
            findViewById<PtrLayout>(R.id.listRefreshLayout).onRefreshComplete()
        }
        findViewById<LoadingView>(R.id.listLoadingView).hide()
        // Clearing here lets a refresh replace the list. For example, after pages 1 and 2
        // currentPage is 3; refresh sets it to 1, the response clears and appends page 1, and
        // currentPage becomes 2.
        if (currentPage == 1) {
            listAdapter.clear()
        }
        listAdapter.appendComicListData(result.comicList)
        // Advances only after a response, so the next load-more requests the following page.
        currentPage ++
    }

    private val refreshListener = object : OnRefreshListener {
        override fun onRefresh() {
            // The reset must come before the request so the response handler sees page 1 and
            // clears the old items.
            currentPage = 1
            ComicListTask(listType, currentPage).enqueue()
        }
    }

    private val loadMoreListener = object : PageSelectListener {
        // The position argument is ignored; the page always comes from currentPage.
        override fun onPageSelected(position: Int) {
            findViewById<LoadingView>(R.id.listLoadingView).show()
            ComicListTask(listType, currentPage).enqueue()
        }
    }

    override fun onPause() {
        super.onPause()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        YandexMetrica.pauseSession(this)
    }

    override fun onResume() {
        super.onResume()
        // Guarded by isRegistered because EventBus throws when the same subscriber is registered
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // A resume requests the first page only while none has arrived; later pages come from
        // load-more and refresh.
        if (currentPage == 1) ComicListTask(listType, currentPage).enqueue()
        YandexMetrica.resumeSession(this)
    }

}
