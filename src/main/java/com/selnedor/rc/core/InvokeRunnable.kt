package com.selnedor.rc.core

// Wraps a Kotlin function as a Runnable
internal class InvokeRunnable(private val function: () -> Unit) : Runnable {
    /**
     * Exceptions from the function are not caught here. They reach whichever thread calls run.
     */
    override fun run() {
        function.invoke()
    }
}
