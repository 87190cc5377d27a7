// Stand-in for Firebase's FirebaseApp, which the package registry does not serve: only the call the app makes.
package com.google.firebase

import android.content.Context

class FirebaseApp private constructor() {
    companion object {
        /**
         * Never null here, unlike Firebase's, which gives null when its options can't be found.
         */
        @JvmStatic
        fun initializeApp(context: Context): FirebaseApp? = FirebaseApp()
    }
}
