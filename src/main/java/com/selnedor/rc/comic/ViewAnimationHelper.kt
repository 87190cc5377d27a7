package com.selnedor.rc.comic

import android.view.View
import android.view.animation.Animation

/**
 * Plays one animation on a view: the view is shown while it plays, and the end action runs when it
 * finishes (the callers set the final visibility there).
 */
class ViewAnimationHelper(private val view: View) {
    private var animation: Animation? = null
    private var endAction: Runnable? = null

    fun setAnimation(a: Animation) {
        animation = a
    }

    fun setEndAction(r: Runnable) {
        endAction = r
    }

    /**
     * With no animation set, nothing happens: the view is not shown and the end action never runs.
     */
    fun start() {
        val a = animation ?: return
        a.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}

            override fun onAnimationRepeat(animation: Animation?) {}

            // The end action is read when the animation ends, so one set after start() still runs.
            override fun onAnimationEnd(animation: Animation?) {
                endAction?.run()
            }
        })
        // Shown before the animation starts so it plays visibly; the end action may hide the view
        // again.
        view.visibility = View.VISIBLE
        view.startAnimation(a)
    }
}
