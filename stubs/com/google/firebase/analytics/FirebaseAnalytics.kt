// Stand-in for Firebase Analytics, which the package registry does not serve: the members the app calls. It is an
// analytics service, so it sends nothing anywhere; it only takes the calls.
package com.google.firebase.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle

class FirebaseAnalytics private constructor() {
    fun logEvent(name: String, params: Bundle?) {}

    fun setCurrentScreen(activity: Activity, screenName: String?, screenClassOverride: String?) {}

    companion object {
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}
