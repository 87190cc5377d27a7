// Stand-in for Facebook's Stetho debug bridge, which the package registry does not serve: only the call the app makes.
// There is no DevTools inspector here; it notes that the app asked for one.
package com.facebook.stetho

import android.content.Context
import android.util.Log

object Stetho {
    var initialized = false
        private set

    @JvmStatic
    fun initializeWithDefaults(context: Context) {
        initialized = true
        Log.i("Stetho", "stand-in: no inspector for ${context.packageName}")
    }
}
