/*
 * Runs submitted functions one at a time, in submission order, on one shared background thread.
 */
package com.selnedor.rc.core

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object BackgroundExecutor {
private val executor: ExecutorService = Executors.newSingleThreadExecutor()

fun execute(f: () -> Unit) {
    executor.execute(InvokeRunnable(f))
}
}
