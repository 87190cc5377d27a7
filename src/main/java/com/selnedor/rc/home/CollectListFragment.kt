package com.selnedor.rc.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.paging.PagedList
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selnedor.rc.R
import com.selnedor.rc.comic.list.BookshelfPagedAdapter
import com.selnedor.rc.ui.bookshelf.BookshelfViewModel
import com.selnedor.rc.core.BaseFragment
import com.selnedor.rc.custom.ui.SpacingItemDecoration
import com.selnedor.rc.data.model.Comic
import com.selnedor.rc.http.util.BookshelfCancelEvent
import com.selnedor.rc.http.util.ShowBookshelfCancelBtnEvent
import com.selnedor.rc.util.Analytics
import com.selnedor.rc.util.DensityUtil
import kotlinx.android.synthetic.main.fragment_collect_list.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Bookshelf page listing the user's collected comics, with a select mode for removing several at
 * once; it shares its view model with the activity.
 */
class CollectListFragment : BaseFragment() {
    private var selectMode: Boolean = false
    private lateinit var viewModel: BookshelfViewModel
    private lateinit var mBookshelfPagedListAdapter: BookshelfPagedAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        setToolbar(null)
        return inflater.inflate(R.layout.fragment_collect_list, container, false)
    }

    /**
     * Unregistering here means bus events posted while the page is paused are not delivered to it,
     * and any pending removal marks are rolled back on leaving the page.
     */
    override fun onPause() {
        super.onPause()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        // Undoes unsaved deletion marks, so leaving the page never commits a half-made selection.
        resetCollectStatus()
    }

    override fun onResume() {
        super.onResume()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        Analytics.logScreen("\u66f8\u67b6_\u66f8\u67b6\u6536\u85cf", activity)
        // Select mode is cleared on every return so the adapter, the flag and the select-all label
        // start in step with the hidden controls.
        mBookshelfPagedListAdapter.setSelectMode(false)
        selectMode = false
        requireView().bookshelfSelectAll.text = resources.getString(R.string.select_all)

        // Collapse the selection controls when returning to this page
        if (requireView().bookshelfController.visibility == View.VISIBLE) {
            requireView().bookshelfController.visibility = View.GONE
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowBookshelfCancelBtnNotify(result: ShowBookshelfCancelBtnEvent) {
        // Shows the selection controls only when they are hidden, so a repeated event leaves the
        // view alone.
        if (requireView().bookshelfController.visibility == View.GONE) {
            requireView().bookshelfController.visibility = View.VISIBLE
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBookshelfCancelEventNotify(result: BookshelfCancelEvent) {
        // Ignored when the controls are already hidden, so switching tabs without entering select
        // mode logs no cancel and rewrites no comics.
        if (requireView().bookshelfController.visibility == View.VISIBLE) {
            Analytics.logEvent("\u6536\u85cf\u5217\u8868", "\u53d6\u6d88", null)
            mBookshelfPagedListAdapter.setSelectMode(false)
            selectMode = false
            updateSelectAllLabel(selectMode)
            requireView().bookshelfController.visibility = View.GONE
            resetCollectStatus()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to the activity, so this page and its sibling tab read the same data.
        viewModel = ViewModelProvider(requireActivity()).get(BookshelfViewModel::class.java)

        requireView().goFindSomeBook.setOnClickListener(null)

        mBookshelfPagedListAdapter = BookshelfPagedAdapter()
        // Both observers are tied to the view's lifecycle, so they stop with this view and a new
        // view does not add to them.
        viewModel.pagedCollection.observe(viewLifecycleOwner, Observer<PagedList<Comic>>(mBookshelfPagedListAdapter::submitList))

        viewModel.pagedCollection.observe(viewLifecycleOwner, Observer {
            // The context check skips updates delivered while detached.
            if (context != null) {
                if (it.size > 0) {
                    requireView().emptyImg.visibility = View.GONE
                    requireView().goFindSomeBook.visibility = View.GONE
                } else {
                    requireView().emptyImg.visibility = View.VISIBLE
                    requireView().goFindSomeBook.visibility = View.VISIBLE
                }
            }
        })

        // Three columns; spacing is 4dp horizontally and 10dp vertically per side.
        val layoutManager = GridLayoutManager(context, 3)
        layoutManager.orientation = RecyclerView.VERTICAL
        requireView().bookshelfDetailList.layoutManager = layoutManager
        requireView().bookshelfDetailList.addItemDecoration(
            SpacingItemDecoration(
                DensityUtil.dpToPx(4), DensityUtil.dpToPx(10),
                DensityUtil.dpToPx(4), DensityUtil.dpToPx(10))
        )
        requireView().bookshelfDetailList.adapter = mBookshelfPagedListAdapter

        requireView().bookshelfSelectAll.text = resources.getString(R.string.select_all)
        requireView().bookshelfSelectAll.setOnClickListener(selectAllListener)

        requireView().bookshelfDelete.text = resources.getString(R.string.bookshelf_delete)
        requireView().bookshelfDelete.setOnClickListener(deleteListener)

        requireView().goFindSomeBook.setOnClickListener(findBooksListener)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private val selectAllListener = View.OnClickListener {
        // One button toggles between selecting and clearing all, and its label follows the new
        // state.
        selectMode = !selectMode
        updateSelectAllLabel(selectMode)
        mBookshelfPagedListAdapter.setSelectAll(selectMode)
    }

    private val deleteListener = View.OnClickListener {
        // Every loaded item is written back, not only selected ones; unselected items keep their
        // current collect flag. The delete is logged once per tap.
        Analytics.logEvent("\u6536\u85cf\u5217\u8868", "\u522a\u9664", null)
        mBookshelfPagedListAdapter.currentList?.forEachIndexed { index, comic ->
            mBookshelfPagedListAdapter.getItem(index)?.let {
                if (it.isSelected) {
                    it.inCollect = false
                }
                viewModel.addComic(it)
            }
        }
    }

    private val findBooksListener = View.OnClickListener {
        Analytics.logEvent("\u6536\u85cf\u5217\u8868", "\u53bb\u627e\u627e", null)
        jumpPage(1)
    }

    /**
     * Restores every loaded item to collected and unselected and saves it, reversing marks made by
     * the delete button; rows not loaded yet (null placeholders) are skipped.
     */
    private fun resetCollectStatus() {
        mBookshelfPagedListAdapter.currentList?.filterNotNull()?.forEach {
            it.inCollect = true
            it.isSelected = false
            viewModel.addComic(it)
        }
    }

    private fun updateSelectAllLabel(selectMode: Boolean) {
        if (selectMode) {
            Analytics.logEvent("\u6536\u85cf\u5217\u8868", "\u53d6\u6d88\u5168\u9078", null)
            requireView().bookshelfSelectAll.text = resources.getString(R.string.un_select_all)
        } else {
            Analytics.logEvent("\u6536\u85cf\u5217\u8868", "\u5168\u9078", null)
            requireView().bookshelfSelectAll.text = resources.getString(R.string.select_all)
        }
    }
}
