/*
 * Reads the system bar heights from the platform's dimension resources by name, and the display
 * size from the WindowManager. A lookup that finds no such resource gives 0.
 */
package com.selnedor.rc.util

import android.content.Context
import android.content.res.Resources
import android.graphics.Point
import android.view.WindowManager

/**
 * Heights of the system bars and the screen size, in pixels.
 */
object DisplayUtil {
    /**
     * getIdentifier returns 0 for an unknown name, so id > 0 means the resource exists.
     */
    private fun systemDimen(name: String): Int {
        val res = Resources.getSystem()
        val id = res.getIdentifier(name, "dimen", "android")
        return if (id > 0) res.getDimensionPixelSize(id) else 0
    }

    /**
     * Reads the system resources on each access, while getStatusBarHeight(context) reads the
     * context's resources.
     */
    val statusBarHeight: Int get() = systemDimen("status_bar_height")

    val navigationBarHeight: Int get() = systemDimen("navigation_bar_height")

    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    /** The header starts below the status bar. */
    fun getHeaderTopMargin(context: Context): Int = getStatusBarHeight(context)

    /**
     * A new Point is filled on every call, so callers can keep or change it freely.
     */
    fun getScreenSize(context: Context): Point {
        val point = Point()
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getSize(point)
        return point
    }
}
