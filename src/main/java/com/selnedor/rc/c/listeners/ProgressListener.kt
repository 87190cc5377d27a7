package com.selnedor.rc.c.listeners

/**
 * Callback carrying an integer progress value.
 */
interface ProgressListener {
    fun onProgressChanged(progress: Int)
}
