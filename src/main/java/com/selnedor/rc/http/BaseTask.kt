/*
 * Base for background jobs: enqueue hands the task to the shared NetworkTaskQueue, and run calls
 * doWork, logs any exception it throws, then calls onComplete.
 */
package com.selnedor.rc.http

import org.json.JSONException

abstract class BaseTask : Runnable {

    @Throws(JSONException::class)
    abstract fun doWork()

    abstract fun onComplete()

    fun enqueue() {
        NetworkTaskQueue.getInstance().submit(this)
    }

    override fun run() {
        Thread.currentThread()
        try {
            doWork()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        finishTask()
    }

    private fun finishTask() {
        onComplete()
    }

}
