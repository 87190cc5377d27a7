/*
 * Lists reading history from the activity-scoped BookshelfViewModel and asks for confirmation
 * before clearing it. A ClearHistoryEvent received while the fragment is resumed opens a
 * MessageDialog. Its confirm button calls clearHistory and its cancel button only closes the
 * dialog; both buttons log the choice. The EventBus subscription follows onResume and onPause,
 * while the list and the dialog are set up in onViewCreated, which runs first.
 */
package com.selnedor.rc.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.selnedor.rc.R
import com.selnedor.rc.comic.list.ComicDirectoryAdapter
import com.selnedor.rc.ui.bookshelf.BookshelfViewModel
import com.selnedor.rc.core.BaseFragment
import com.selnedor.rc.dialog.MessageDialog
import com.selnedor.rc.http.util.ClearHistoryEvent
import com.selnedor.rc.util.Analytics
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HistoryFragment : BaseFragment() {

    private lateinit var viewModel: BookshelfViewModel
    private lateinit var historyAdapter: ComicDirectoryAdapter
    /**
     * Assigned in onViewCreated, before onResume registers for events, so the event handler finds
     * it set.
     */
    private lateinit var confirmDialog: MessageDialog

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setToolbar(null)
        return inflater.inflate(R.layout.fragment_bookshelf_history, container, false)
    }

    /**
     * A dialog that is already added is dismissed first, so show does not add it a second time
     * under the same tag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) fun onClearHistoryNotify(result: ClearHistoryEvent) {
        if (confirmDialog.isAdded) confirmDialog.dismiss()
        confirmDialog.show(childFragmentManager, "ConfirmClean")
    }

    override fun onPause() {
        super.onPause()
        // The isRegistered checks keep register and unregister from running twice; events posted
        // while the fragment is paused do not reach it.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)

        Analytics.logScreen("書架_書架歷史", activity)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to the activity, so this fragment shares the view model instance with every other
        // user of the same activity.
        viewModel = ViewModelProvider(requireActivity()).get(BookshelfViewModel::class.java)

        historyAdapter = ComicDirectoryAdapter()
        // Observed with the view's lifecycle, so updates stop with this view and a recreated view
        // does not add another observer.
        viewModel.pagedHistory.observe(viewLifecycleOwner, Observer {
            historyAdapter.submitList(it)
        })
        requireView().findViewById<RecyclerView>(R.id.historyDetailList).setAdapter(historyAdapter)

        // The two listeners are property initializers that are set when the fragment is
        // constructed, so they already exist here.
        confirmDialog = MessageDialog().configure("是否清空閱讀歷史", "確定", "取消",
            clearListener, cancelListener
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private val clearListener: View.OnClickListener = View.OnClickListener {
        Analytics.logEvent("歷史列表", "清空", "確定")
        // Clears the history first, then closes the dialog.
        viewModel.clearHistory()
        confirmDialog.dismiss()
    }

    private val cancelListener: View.OnClickListener = View.OnClickListener {
        Analytics.logEvent("歷史列表", "清空", "取消")
        confirmDialog.dismiss()
    }
}
