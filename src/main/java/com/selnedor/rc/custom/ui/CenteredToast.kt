/*
 * Shows a toast message centered on screen, with a custom view inflated from a layout. The message
 * text gets a rounded background in the toast color and a minimum width tied to the screen width.
 * The companion factories build the toast and then set its message and duration. show keeps only a
 * weak reference to the context and skips showing once that context is gone, or when it is a
 * finishing activity on API 25.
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
import com.selnedor.rc.drawables.RoundedGradientDrawable
import com.selnedor.rc.util.DisplayUtil
import java.lang.ref.WeakReference

class CenteredToast(ctx: Context) : Toast(ctx) {
    /**
     * Held weakly, so the toast does not keep the context from being collected, and show can find
     * out whether it is gone.
     */
    private var contextRef: WeakReference<Context>?

    init {
        contextRef = WeakReference(ctx)
        val layoutInflater = LayoutInflater.from(ctx)
        val parent = ConstraintLayout(ctx)
        // Because a non-null root is passed, inflate attaches the layout to parent and returns
        // parent. The view cast and set below is therefore that wrapping ConstraintLayout.
        val view = layoutInflater.inflate(R.layout.view_toast_note2, parent) as ConstraintLayout
        setView(view)
        setGravity(Gravity.CENTER, 0, 0)
        val drawable = RoundedGradientDrawable()
        drawable.setColor(view.resources.getColor(R.color.toast_background))
        val txtMsg = view.findViewById<TextView>(R.id.txtMsg)
        txtMsg.background = drawable
        val point = DisplayUtil.getScreenSize(ctx)
        // Minimum width is 56% of the screen width; for example, 1080 px gives 604.8, which
        // truncates to 604 px.
        val minWidth = (point.x * 0.56).toInt()
        txtMsg.minWidth = minWidth

    }

    companion object {
        /**
         * The default duration of 0 is the value of Toast.LENGTH_SHORT.
         */
        fun makeText(ctx: Context, strResId: Int, duration: Int=0): CenteredToast {
            val text = ctx.resources.getString(strResId)
            return makeText(ctx, text, duration)
        }

        fun makeText(ctx: Context, text: String, duration: Int): CenteredToast {
            val result = CenteredToast(ctx)

            result.setMessage(text)
            result.setDuration(duration)

            return result
        }
    }

    /**
     * Looks up txtMsg in the view set during init each time, so it works on any instance built by
     * the constructor.
     */
    fun setMessage(text:String) {
        val txtMsg = view.findViewById<TextView>(R.id.txtMsg)
        txtMsg.text = text
    }

    /**
     * If the context has been collected, nothing is shown. A finishing activity is skipped only
     * when SDK_INT is exactly 25 (N_MR1); on every other version the toast is still shown.
     */
    override fun show() {
        // On API 25 a toast is not shown for a finishing activity
        if(contextRef != null) {
            val ctx = contextRef?.get()
            if (ctx == null) {
                return
            }

            if(ctx is Activity && ctx.isFinishing) {
                if(Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                    return
                }
            }

            super.show()
        }
    }
}
