/*
 * Tells the user a network request failed and offers a retry or a close. withTaskQueue returns a
 * new instance holding the caller's queue. The retry button resubmits every queued item to the
 * NetworkTaskQueue singleton, then dismisses; the close button only dismisses.
 */
package com.selnedor.rc.dialog

import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.selnedor.rc.R
import com.selnedor.rc.util.Analytics
import com.selnedor.rc.http.NetworkTaskQueue
import com.selnedor.rc.http.BaseTask
import java.util.concurrent.LinkedBlockingQueue

class NetworkFailureDialog : DialogFragment() {

    /**
     * A plain field, so it is null after the fragment is recreated, and retry then submits
     * nothing.
     */
    private var taskQueue: LinkedBlockingQueue<Runnable>? = null

    fun withTaskQueue(taskRequest: LinkedBlockingQueue<Runnable>): NetworkFailureDialog {
        val dialog = NetworkFailureDialog()
        dialog.taskQueue = taskRequest
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.let {
            it.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            // Outside touches don't close the dialog; only its buttons or the back key do.
            it.setCanceledOnTouchOutside(false)
        }
        return inflater.inflate(R.layout.dialog_network_failure, container, false)
    }

    override fun onResume() {
        dialog?.window?.let {
            it.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            it.setBackgroundDrawable(BitmapDrawable())
        }
        super.onResume()
        // Logs this screen each time the dialog resumes.
        Analytics.logScreen("網路不穩dialog", activity)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val retryBtn = view.findViewById<TextView>(R.id.networkFailureBtn)
        retryBtn.setOnClickListener {
            // forEach doesn't remove items, so they stay in the caller's queue after resubmission;
            // each element must be a BaseTask or the cast throws ClassCastException.
            taskQueue?.forEach {
                NetworkTaskQueue.getInstance().submit(it as BaseTask)
            }
            dialog?.dismiss()
        }
        val closeImg = view.findViewById<ImageView>(R.id.networkFailureCloseImg)
        closeImg.setOnClickListener { dialog?.dismiss() }
    }
}
