/*
 * Forwards events and screen names to Firebase Analytics once initialize has stored an instance;
 * calls made before that are dropped without error.
 */
package com.selnedor.rc.util

import android.app.Activity
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * The one analytics wrapper: events (category, action, label) and screen views go to Firebase Analytics.
 */
object Analytics {
    private var firebase: FirebaseAnalytics? = null

    fun initialize(analytics: FirebaseAnalytics) {
        firebase = analytics
    }

    fun logEvent(category: String, action: String, label: String?) {
        val params = Bundle()
        params.putString("category", category)
        params.putString("action", action)
        params.putString("label", label)
        // Every event goes under the one name "rc_event" and differs only by the three parameters;
        // a null label is stored as null.
        firebase?.logEvent("rc_event", params)
    }

    fun logScreen(name: String, activity: Activity?) {
        // A screen can only be set against an activity; a null activity logs nothing.
        if (activity != null) firebase?.setCurrentScreen(activity, name, null)
    }
}
