/*
 * Runs BaseTask jobs on a shared thread pool while the device has a connection and hands them off
 * over EventBus while it does not. getInstance creates the single queue on first use, and each
 * submit rereads the active network before choosing a path.
 */
package com.selnedor.rc.http

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.util.Log
import com.selnedor.rc.core.RcApp
import com.selnedor.rc.http.util.TaskHolder
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus

class NetworkTaskQueue {
    private var offlineQueue: LinkedBlockingQueue<Runnable>? = LinkedBlockingQueue()
    private val workQueue: LinkedBlockingQueue<Runnable>
    private var executor: ThreadPoolExecutor?

    init {
        this.workQueue = LinkedBlockingQueue()

        val cores = Runtime.getRuntime().availableProcessors()

        // One thread per core and an unbounded queue, so tasks beyond the core count wait in
        // workQueue.
        executor = ThreadPoolExecutor(cores, cores, 1L, TimeUnit.SECONDS, workQueue)
    }

    fun submit(task: BaseTask?) {
        try {
            if (task == null) return

            networkInfo = connectivityManager.activeNetworkInfo
            connected = (networkInfo != null && networkInfo!!.isConnectedOrConnecting)

            if (connected) {
                if (executor != null) executor!!.execute(task)
            } else {
                if (offlineQueue != null) offlineQueue!!.add(task)

                // Without a connection the waiting tasks are handed over through the event bus
                EventBus.getDefault().post(TaskHolder(!connected, offlineQueue!!))
                // The posted queue is replaced right after each add, so every TaskHolder carries
                // only the task just submitted.
                offlineQueue = LinkedBlockingQueue()
            }

        } catch (e: Exception) {
            Log.e("gw", "exception:" + e.message)
        }

    }

    companion object {
        private var instance: NetworkTaskQueue? = null
        private val connectivityManager: ConnectivityManager =
            RcApp.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        private var networkInfo: NetworkInfo? = null
        private var connected: Boolean = false

        fun getInstance(): NetworkTaskQueue {
            if (instance == null)
                instance = NetworkTaskQueue()

            return instance!!
        }
    }
}
