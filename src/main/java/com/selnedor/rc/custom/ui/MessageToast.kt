/*
 * Shows a message in a custom toast stretched across the top of the screen. create builds one and
 * sets its text and duration, and show posts it only while the context it was built with still
 * exists.
 */
package com.selnedor.rc.custom.ui

import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import com.selnedor.rc.R

import java.lang.ref.WeakReference

class MessageToast : Toast {

    /**
     * Weak, so a queued toast does not keep an activity alive; show reads it back before posting.
     */
    private var contextRef: WeakReference<Context>? = null

    companion object {
        fun create(context: Context, message: String, duration: Int): MessageToast {
            return MessageToast(context).apply {
                setMessageText(message)
                setDuration(duration)
            }
        }
    }

    constructor(context: Context) : super(context) {
        this.contextRef = WeakReference<Context>(context)
        // Inflating with a root attaches the layout to a new ConstraintLayout and returns that
        // wrapper, which becomes the toast's view.
        view = LayoutInflater.from(context)
            .inflate(R.layout.layout_message_popup, ConstraintLayout(context)) as ConstraintLayout
        this.setGravity(Gravity.FILL_HORIZONTAL or Gravity.TOP, 0, 0)
    }

    fun setMessageText(text: String) {
        view.findViewById<TextView>(R.id.txtMsg).setText(text)
    }

    override fun show() {
        val ctx: Context? = contextRef?.get()
        if (ctx != null) {
            if (ctx is Activity) {
                // A finishing activity on API 25 gets no toast at all.
                if (ctx.isFinishing && Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                    return
                }
            }
            super.show()
        }
    }
}
