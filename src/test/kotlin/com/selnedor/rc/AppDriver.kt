package com.selnedor.rc

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import com.selnedor.rc.http.NetworkTaskQueue
import org.greenrobot.eventbus.EventBus
import server.ApiServer
import java.util.concurrent.ThreadPoolExecutor

/**
 * Runs the app as a person would: the API stand-in on loopback, the activities the app starts one after another,
 * the main looper idled while the background requests come back.
 */
object AppDriver {
    /**
     * What earlier tests left behind is cleared before the server starts, so none of it reaches
     * this server. Port 0 lets the OS pick a free port, and rc.api.url points the app's requests
     * at it.
     */
    fun startServer(): ApiServer {
        unregisterEarlierScreens()
        drainRequests()
        idleMainPoster()
        val server = ApiServer.start(0)
        System.setProperty("rc.api.url", server.apiUrl())
        return server
    }

    /**
     * EventBus outlives a test's app, and the screens of earlier tests stay subscribed (Robolectric pauses none of
     * them): they would take this test's replies and answer them with requests of their own, so they are unregistered.
     */
    private fun unregisterEarlierScreens() {
        val bus = EventBus.getDefault()
        // The map's keys are the registered subscribers. They are copied with toList first,
        // because unregister removes entries from this same map while it is being walked.
        val subscribers = EventBus::class.java.getDeclaredField("typesBySubscriber").apply { isAccessible = true }.get(bus) as Map<*, *>
        subscribers.keys.toList().forEach { bus.unregister(it) }
    }

    /** Waits (15 s at most) until the app's request queue has run what an earlier test left in it. */
    private fun drainRequests() {
        val field = NetworkTaskQueue::class.java.getDeclaredField("executor").apply { isAccessible = true }
        val executor = field.get(NetworkTaskQueue.getInstance()) as ThreadPoolExecutor
        val end = System.currentTimeMillis() + 15000
        // Polls every 50 ms. When the 15 s run out it returns without failing, and any leftover
        // requests may still be running.
        while ((executor.activeCount > 0 || executor.queue.isNotEmpty()) && System.currentTimeMillis() < end) Thread.sleep(50)
    }

    /**
     * Robolectric drops the main looper's messages between tests. Had EventBus queued an event for the main thread
     * then, its poster still waits for its dropped message and delivers no later main-thread event in this JVM: the
     * poster's stale events are dropped and it is marked idle again.
     */
    private fun idleMainPoster() {
        val poster = EventBus::class.java.getDeclaredField("mainThreadPoster").apply { isAccessible = true }.get(EventBus.getDefault())
        // The poster's queue and its flag are reset while its own lock is held, so both change
        // together.
        synchronized(poster) {
            val queue = poster.javaClass.getDeclaredField("queue").apply { isAccessible = true }.get(poster)
            val poll = queue.javaClass.getDeclaredMethod("poll").apply { isAccessible = true }
            while (poll.invoke(queue) != null) continue
            poster.javaClass.getDeclaredField("handlerActive").apply { isAccessible = true }.setBoolean(poster, false)
        }
    }

    /** Idles the main looper until [done] holds or [millis] pass. */
    fun settle(millis: Long = 5000, done: () -> Boolean = { false }): Boolean {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(50)
        }
        // One last check at the deadline, so a condition met during the final sleep still counts.
        return done()
    }

    /** The positions at which [adapter] tells its list rows went in, from now on. */
    fun insertions(adapter: RecyclerView.Adapter<*>): List<Int> = mutableListOf<Int>().also { at ->
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            // Records one entry per insert notice (its start position), not one per row. The
            // returned list is live and keeps growing.
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { at += positionStart }
        })
    }

    /**
     * setup() takes the activity through create, start and resume. An intent without an explicit
     * component throws at the !!.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> launch(intent: Intent): ActivityController<T> =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup()

    /** Starts the manifest's launcher activity. */
    fun <T : Activity> launchApp(): ActivityController<T> {
        val app = RuntimeEnvironment.getApplication()
        // getLaunchIntentForPackage returns null when the manifest declares no launcher activity,
        // and the !! then throws.
        return launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    }

    /** Launches the app and follows it to the screen it settles on; returns that screen's controller. */
    fun startApp(): ActivityController<Activity> = launchApp<Activity>().let { followed(it.get()) ?: it }

    /** Follows the activities that [activity] starts, until none is started within [millis]; returns the last. */
    fun follow(activity: Activity, millis: Long = 5000): Activity = followed(activity, millis)?.get() ?: activity

    /** As [follow], but returns the controller of the last activity started (null when none was). */
    fun followed(activity: Activity, millis: Long = 5000): ActivityController<Activity>? {
        var screen: ActivityController<Activity>? = null
        while (true) {
            val current = screen?.get() ?: activity
            var next: Intent? = null
            // nextStartedActivity takes the intent off the shadow's list. Intents with no
            // component cannot be built into an activity, so they are skipped.
            settle(millis) { next = shadowOf(current).nextStartedActivity?.takeIf { it.component != null }; next != null }
            // Returns null when the first activity started nothing within millis.
            screen = launch(next ?: return screen)
        }
    }
}
