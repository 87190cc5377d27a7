/*
 * Shows a full-screen, undimmed dialog offering to unlock by watching a rewarded video, with a
 * close button that forwards its click to a listener from the caller. Callers build it with
 * withListener, which returns a fresh instance holding the listener through a SoftReference. Back
 * presses and outside touches are ignored, so only the two buttons dismiss it.
 */
package com.selnedor.rc.dialog

import android.app.Dialog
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
import com.selnedor.rc.core.AdManager
import java.lang.ref.SoftReference

class AdUnlockDialog : DialogFragment() {
    private var listener: SoftReference<View.OnClickListener>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The dialog from onCreateDialog already exists here, so its window can be changed before
        // the view is inflated.
        dialog?.let {
            it.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            it.setCanceledOnTouchOutside(false)
        }
        return inflater.inflate(R.layout.dialog_ad_unlock, container, false)
    }

    override fun onResume() {
        dialog?.window?.let {
            // Runs on every resume, filling the screen; the empty BitmapDrawable replaces the
            // theme's window background so the layout draws the backdrop.
            it.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            it.setBackgroundDrawable(BitmapDrawable())
        }
        super.onResume()
        Analytics.logScreen("解鎖廣告dialog", activity)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adUnlockBtn = view.findViewById<TextView>(R.id.adUnlockBtn)
        adUnlockBtn.setOnClickListener { v ->
            val handler = AdManager.rewardVideoHandler
            handler?.let {
                // When no video is ready, this click only starts a load; the dialog is still
                // dismissed below, so the user must reopen it to watch.
                if (it.isReady) {
                    it.show(resources.getString(R.string.unitId))
                } else {
                    it.load()
                }
            }

            dialog?.dismiss()
        }
        val closeImg = view.findViewById<ImageView>(R.id.adUnlockCloseImg)
        closeImg.setOnClickListener { v ->
            listener?.let {
                // get() returns null once the soft reference is cleared, and then the click only
                // dismisses.
                it.get()?.onClick(v)
            }
            dialog?.dismiss()
        }
    }

    fun withListener(l: View.OnClickListener): AdUnlockDialog {
        // Configures a new instance, not this one, so the caller must show the returned dialog.
        val dialog = AdUnlockDialog()
        dialog.listener = SoftReference(l)
        return dialog
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : Dialog(activity!!, theme) {
            /**
             * The empty body keeps the back key from cancelling the dialog.
             */
            override fun onBackPressed() {
                // do nothing
            }
        }
    }
}
