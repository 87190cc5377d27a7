/*
 * Lets the user report a problem with a comic volume by choosing one radio option and submitting
 * it. withIds stores both ids in the arguments of a new instance. On submit, the label of the
 * checked option is sent with the two ids through ReportTask.enqueue and the dialog closes; the
 * close image dismisses without sending.
 */
package com.selnedor.rc.dialog

import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.selnedor.rc.R
import com.selnedor.rc.data.api.ReportTask
import com.liulishuo.filedownloader.FileDownloader

class ReportDialog : DialogFragment() {
    // Kept in the arguments, which a dialog recreated after rotation or process death gets back.
    private val comicId: Long get() = arguments?.getLong("comicId") ?: 0
    /**
     * Like comicId, falls back to 0 when the dialog has no arguments.
     */
    private val volumeId: Long get() = arguments?.getLong("volumeId") ?: 0

    fun withIds(comicId: Long, volumeId: Long): ReportDialog {
        val dialog = ReportDialog()
        // Both ids go into one Bundle on the new instance, not this one, so the caller shows the
        // returned dialog.
        dialog.arguments = Bundle().apply { putLong("comicId", comicId); putLong("volumeId", volumeId) }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.let {
            it.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            it.setCanceledOnTouchOutside(false)
        }
        return inflater.inflate(R.layout.dialog_report, container, false)
    }

    override fun onResume() {
        dialog?.window?.let {
            it.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            it.setBackgroundDrawable(BitmapDrawable())
        }
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FileDownloader.setup(context)

        val btn = view.findViewById<TextView>(R.id.reportSubmit)
        btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The radio group is read at click time, so the option checked at the moment of
                // submitting is the one sent.
                val group = view.findViewById<RadioGroup>(R.id.rg)
                val choice = view.findViewById<View>(group.checkedRadioButtonId) as RadioButton
                // The report reason is the option's visible label text, so what is sent follows
                // the layout's button text.
                ReportTask(comicId, volumeId, choice.text.toString()).enqueue()
                // Dismisses right after enqueueing, without waiting for the task's result.
                dialog?.dismiss()
            }
        })

        val reportClose = view.findViewById<ImageView>(R.id.reportClose)
        reportClose.setOnClickListener { dialog?.dismiss() }
    }
}
