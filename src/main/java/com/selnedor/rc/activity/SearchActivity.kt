/*
 * Runs a search screen whose one RecyclerView switches between a three-column grid of hot-key tags
 * and a linear list of comic results, depending on whether the search box is empty. A search
 * starts from the keyboard send action or from a Tag event. Both clear the results, reset
 * currentPage to 1 and enqueue a SearchTask. Results come back as main-thread EventBus events.
 * Each non-empty page appends its items and advances currentPage, which the adapter's page
 * listener then requests. The bus subscription lives only between onResume and onPause.
 */
package com.selnedor.rc.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.selnedor.rc.R
import com.selnedor.rc.comic.list.ComicListAdapter
import com.selnedor.rc.comic.list.TagAdapter
import com.selnedor.rc.c.listeners.PageSelectListener
import com.selnedor.rc.core.BaseActivity
import com.selnedor.rc.custom.ui.SpacingItemDecoration
import com.selnedor.rc.data.api.HotkeysTask
import com.selnedor.rc.data.api.SearchTask
import com.selnedor.rc.http.util.Tag
import com.selnedor.rc.data.event.ComicListTypeResponse
import com.selnedor.rc.data.event.SearchTagsResponse
import com.selnedor.rc.util.Analytics
import com.selnedor.rc.util.DensityUtil
import com.selnedor.rc.util.DisplayUtil
import com.yandex.metrica.YandexMetrica
import kotlinx.android.synthetic.main.activity_search.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SearchActivity : BaseActivity() {

    /**
     * Only the send action starts a search. Returning false leaves the event unconsumed, so the
     * editor's default handling still runs.
     */
    private val editorActionListener = TextView.OnEditorActionListener { textView, actionId, _ ->
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            mResultAdapter.clearResults()
            // The reset keeps paging aligned with the cleared adapter. The first non-empty result
            // page then moves it to 2.
            currentPage = 1
            searchLoadingView.show()
            mResultAdapter.setKeyword(textView.text.toString())
            Analytics.logEvent("搜尋頁", "手動搜尋", textView.text.toString())
            SearchTask(textView.text.toString(), currentPage).enqueue()
            hideKeyboardFromFocus()
        }
        false
    }

    /**
     * Only afterTextChanged reacts, and it picks the mode on every edit. For example, typing one
     * letter shows the result list and clear button, and deleting it brings the tag grid back.
     */
    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(editable: Editable?) {
            if (editable!!.isNotEmpty()) {
                searchTagArea.visibility = View.GONE
                searchBarInputBtn.visibility = View.VISIBLE
                searchBarDivider.visibility = View.VISIBLE
                setResultLayout()
            } else {
                searchTagArea.visibility = View.VISIBLE
                searchBarInputBtn.visibility = View.GONE
                searchBarDivider.visibility = View.GONE
                setTagLayout()
            }
        }

        override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

        override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
    }

    /**
     * Asks for currentPage with whatever text is in the box. Since currentPage advances only when
     * a non-empty page arrives, a repeated callback before then asks for the same page again.
     */
    private val pageListener = object : PageSelectListener {
        override fun onPageSelected(position: Int) {
            val keyword = searchBarInput.text.toString()
            SearchTask(keyword, currentPage).enqueue()
        }
    }

    private lateinit var mTagAdapter: TagAdapter
    private lateinit var mResultAdapter: ComicListAdapter
    private lateinit var mTagLayoutManager: GridLayoutManager
    private lateinit var mResultLayoutManager: LinearLayoutManager
    private lateinit var mGridItemDecoration: SpacingItemDecoration
    private var currentPage = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        val height = DisplayUtil.getStatusBarHeight(this)
        // Pushes the header below the status bar. The safe cast skips this when the header's
        // params are not ConstraintLayout params.
        val layoutParams = searchBarHeader.layoutParams as? ConstraintLayout.LayoutParams

        layoutParams?.topMargin = height

        mTagLayoutManager = GridLayoutManager(this, 3)
        mTagLayoutManager.orientation = GridLayoutManager.VERTICAL
        mResultLayoutManager = LinearLayoutManager(this)
        mTagLayoutManager.orientation = LinearLayoutManager.VERTICAL
        mTagAdapter = TagAdapter()
        mResultAdapter = ComicListAdapter()
        mResultAdapter.setPageListener(pageListener)
        searchBarInput.setOnEditorActionListener(editorActionListener)
        searchBarInput.addTextChangedListener(textWatcher)
        // This spacing belongs to tag mode only: setTagLayout adds it and setResultLayout removes
        // it.
        mGridItemDecoration = SpacingItemDecoration(
                DensityUtil.dpToPx(4),
                DensityUtil.dpToPx(10),
                DensityUtil.dpToPx(4),
                DensityUtil.dpToPx(10)
        )
        setTagLayout()
        searchBarInputBtn.setOnClickListener {
            Analytics.logEvent("搜尋頁", "叉叉icon", null)
            // Clearing the text fires the text watcher, which switches the list back to tag mode.
            searchBarInput.setText("")
        }
        searchBarCancel.setOnClickListener {
            Analytics.logEvent("搜尋頁", "Cancel", null)
            finish()
        }
        searchTagRefresh.setOnClickListener {
            // Old tags are dropped first. The new set arrives through onGetSearchHotKeysResult,
            // which also hides the loading view.
            mTagAdapter.clearTags()
            searchLoadingView.show()
            HotkeysTask().enqueue()
        }

        Analytics.logScreen("收尋頁", this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetSearchHotKeysResult(result: SearchTagsResponse) {
        searchLoadingView.hide()
        // When the response has no searchTags, the loader is still hidden, but the title and tags
        // stay as they were.
        result.searchTags?.run {
            searchTagTitle.text = tagTitle
            mTagAdapter.setTags(this.tags)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetSearchListResult(result: ComicListTypeResponse) {
        searchLoadingView.hide()
        // An empty page leaves currentPage unchanged and puts the adapter into its loading state
        // instead of appending.
        if (result.listTypes.isEmpty()) {
            mResultAdapter.showLoading()
        } else {
            mResultAdapter.appendItems(result.listTypes)
            currentPage++
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetSearchTagClickResult(result: Tag) {
        // Setting the text triggers the text watcher, which moves the list into result mode before
        // the search is sent.
        searchBarInput.setText(result.text)
        searchLoadingView.show()
        mResultAdapter.clearResults()
        currentPage = 1
        mResultAdapter.setKeyword(result.text.toString())
        Analytics.logEvent("搜尋頁", "快速搜尋", result.text.toString())
        SearchTask(result.text.toString(), currentPage).enqueue()
    }

    override fun onPause() {
        super.onPause()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        hideKeyboardFromFocus()
        YandexMetrica.pauseSession(this)
    }

    override fun onResume() {
        super.onResume()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Tags are requested again on every resume, so coming back to this screen reloads them.
        searchLoadingView.show()
        HotkeysTask().enqueue()
        YandexMetrica.resumeSession(this)
    }

    /**
     * Result mode uses a linear list with a 16 dp top margin and no grid spacing.
     */
    private fun setResultLayout() {
        setGenericListTopMargin(DensityUtil.dpToPx(16))
        searchGenericList.layoutManager = mResultLayoutManager
        searchGenericList.removeItemDecoration(mGridItemDecoration)
        searchGenericList.adapter = mResultAdapter
    }

    private fun setTagLayout() {
        setGenericListTopMargin(0)
        searchGenericList.layoutManager = mTagLayoutManager
        searchGenericList.addItemDecoration(mGridItemDecoration)
        searchGenericList.adapter = mTagAdapter
    }

    private fun setGenericListTopMargin(topMargin: Int) {
        val layoutParams = searchGenericList.layoutParams as? ConstraintLayout.LayoutParams
        layoutParams?.topMargin = topMargin
    }
}
