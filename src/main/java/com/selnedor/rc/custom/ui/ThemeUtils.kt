package com.selnedor.rc.custom.ui

import android.content.Context

/**
 * The tab bar reads AppCompat theme attributes; a context without an AppCompat theme is refused.
 */
internal object ThemeUtils {
    private val APPCOMPAT_CHECK_ATTRS = intArrayOf(androidx.appcompat.R.attr.colorPrimary)

    fun checkAppCompatTheme(context: Context) {
        val a = context.obtainStyledAttributes(APPCOMPAT_CHECK_ATTRS)
        // The value is read before recycle(), since the array must not be used after it.
        val failed = !a.hasValue(0)
        a.recycle()
        // require throws IllegalArgumentException.
        require(!failed) { "You need to use a Theme.AppCompat theme (or descendant) with the design library." }
    }
}
