package com.selnedor.rc.http.util

import java.util.concurrent.LinkedBlockingQueue

/**
 * The connected argument is not stored; only the queue is kept.
 */
class TaskHolder(connected: Boolean, targetTask: LinkedBlockingQueue<Runnable>) {

    val queue: LinkedBlockingQueue<Runnable>

    init {
        this.queue = targetTask
    }
}
