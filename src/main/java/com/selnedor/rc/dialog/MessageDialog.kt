/*
 * Shows a full-screen message with two buttons whose texts and click handlers come from configure,
 * which returns a new instance carrying them. onViewCreated copies the stored title and button
 * texts into the layout and attaches the two listeners, held as WeakReferences. Neither button
 * dismisses the dialog itself, so the supplied listeners decide whether it closes.
 */
package com.selnedor.rc.dialog

import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.selnedor.rc.R
import java.lang.ref.WeakReference

class MessageDialog : DialogFragment() {
    /**
     * Plain fields, not arguments, so they start empty again if the fragment system recreates the
     * dialog.
     */
    private var title: String = ""
    private var rightButtonText: String = ""
    private var leftButtonText: String = ""
    /**
     * Resolved once, in onViewCreated; if a reference is already cleared, setOnClickListener(null)
     * leaves that button with no handler.
     */
    private var rightListener: WeakReference<View.OnClickListener>? = null
    private var leftListener: WeakReference<View.OnClickListener>? = null


    fun configure(title: String, rightBtnMsg: String, leftBtnMsg: String, rListener: View.OnClickListener, lListener: View.OnClickListener): MessageDialog {
        // Values go into the new instance, not this one, so the caller must show the returned
        // dialog.
        val messageDialog = MessageDialog()
        messageDialog.title = title
        messageDialog.rightButtonText = rightBtnMsg
        messageDialog.leftButtonText = leftBtnMsg
        messageDialog.rightListener = WeakReference<View.OnClickListener>(rListener)
        messageDialog.leftListener = WeakReference<View.OnClickListener>(lListener)
        return messageDialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.let {
            it.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            // Outside touches don't close it, but back is not blocked here, so the back key can
            // still cancel it.
            it.setCanceledOnTouchOutside(false)
        }
        return inflater.inflate(R.layout.dialog_message, container, false)
    }

    override fun onResume() {
        dialog?.window?.let {
            // Fills the screen on each resume, with an empty drawable background so the layout
            // draws the backdrop.
            it.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            it.setBackgroundDrawable(BitmapDrawable())
        }
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //設置title
        view.findViewById<TextView>(R.id.dialogMsg).let {
            it.text = title
        }
        //設置左邊按鈕的文字
        view.findViewById<TextView>(R.id.dialogLeftBtnMsg).let {
            it.text = leftButtonText
        }
        //設置左邊按鈕的監聽
        view.findViewById<View>(R.id.dialogLeftBtn).let {
            it.setOnClickListener(leftListener?.get())
        }
        //設置右邊按鈕的文字
        view.findViewById<TextView>(R.id.dialogRightBtnMsg).let {
            it.text = rightButtonText
        }
        //設置右邊按鈕的監聽
        view.findViewById<View>(R.id.dialogRightBtn).let {
            it.setOnClickListener(rightListener?.get())
        }
    }
}
