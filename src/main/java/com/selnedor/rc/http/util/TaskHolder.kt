package com.selnedor.rc.http.util

import java.util.concurrent.LinkedBlockingQueue

/**
 * The offline argument is not stored; only the queue is kept.
 */
class TaskHolder(offline: Boolean, tasks: LinkedBlockingQueue<Runnable>) {

    val queue: LinkedBlockingQueue<Runnable>

    init {
        this.queue = tasks
    }
}
