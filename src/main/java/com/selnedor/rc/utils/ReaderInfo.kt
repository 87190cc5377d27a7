package com.selnedor.rc.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/**
 * The connection label of the reader's status line: the network the pages come over.
 */
object ReaderInfo {
    @JvmStatic
    fun getStatusLabel(context: Context): String {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network, or one with no known capabilities, counts as offline.
        val caps = cm.activeNetwork?.let { cm.getNetworkCapabilities(it) }
        return when {
            caps == null -> "離線"
            // Wi-Fi is checked first, so a network with both transports gets the Wi-Fi label.
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WiFi"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "行動網路"
            else -> "網路"
        }
    }
}
