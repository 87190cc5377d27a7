package com.selnedor.rc.jobs

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import androidx.fragment.app.DialogFragment
import com.liulishuo.filedownloader.services.FileDownloadService
import com.selnedor.rc.AppDriver
import com.selnedor.rc.R
import com.selnedor.rc.activity.SplashActivity
import com.selnedor.rc.activity.UserPerfActivity
import com.selnedor.rc.core.PreferenceHolder
import com.selnedor.rc.http.NetworkTaskQueue
import com.selnedor.rc.http.util.TaskHolder
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.time.Duration

/** Issue 19: the app upgrade from the splash, and the retry of tasks held while offline. */
@RunWith(RobolectricTestRunner::class)
class UpgradeRetryTest {
    private val server = AppDriver.startServer()
    private val app = RuntimeEnvironment.getApplication()
    // The queue keeps the ConnectivityManager it met first, so the network is switched there.
    private val cm = NetworkTaskQueue::class.java.getDeclaredField("connectivityManager").apply { isAccessible = true }.get(null) as ConnectivityManager
    /**
     * The network as the test began. Every test restores it, since the queue keeps this same
     * manager from one test to the next.
     */
    private val online = cm.activeNetworkInfo

    @After
    fun stop() {
        shadowOf(cm).setActiveNetworkInfo(online)
        server.stop()
    }

    private fun SplashActivity.dialog(tag: String) = supportFragmentManager.findFragmentByTag(tag) as DialogFragment?

    private fun SplashActivity.tap(tag: String, id: Int) {
        dialog(tag)!!.requireView().findViewById<View>(id).performClick()
        AppDriver.settle(300)
    }

    @Test
    fun upgradeDownloadsTheFileAndStartsTheInstallerThroughTheFileProvider() {
        server.config().addProperty("android_upgrade_ver", "8")
        // The system connects the download service the app binds, and the cache has room for the file.
        ShadowStatFs.registerStats(app.externalCacheDir, 1024, 1024, 1024)
        val service = Intent(app, FileDownloadService.SeparateProcessService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(service.component,
            Robolectric.buildService(FileDownloadService.SeparateProcessService::class.java).create().get().onBind(service))
        val controller = AppDriver.launchApp<SplashActivity>()
        AppDriver.settle { controller.get().dialog("upgrade")?.dialog?.isShowing == true }
        // Turned before the tap: the dialog comes back in the new splash (whose config reply offers one more, on top).
        val splash = controller.recreate().get()
        val upgrade = splash.supportFragmentManager.fragments.first { it.tag == "upgrade" } as DialogFragment
        upgrade.requireView().findViewById<View>(R.id.appUpgradeBtn).performClick()
        var install: Intent? = null
        // Each pass moves the main looper on by 50ms. The wait ends once the installer's
        // ACTION_VIEW intent has been started.
        AppDriver.settle(10000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) // the download's callbacks are posted with delays
            install = shadowOf(splash).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW }
            install != null
        }
        val bar = upgrade.requireView().findViewById<ProgressBar>(R.id.appUpgradeProgress)
        assertEquals(View.VISIBLE, bar.visibility)
        // 65536 is 64 * 1024, the size of the APK bytes the API server serves. The bar's max and
        // the saved file must both match it.
        assertEquals(65536, bar.max)
        assertEquals(65536L, File(app.externalCacheDir, "17mh/17mh.apk").length())
        // The installer gets a content URI from the file provider, with read permission granted,
        // rather than a path into the cache.
        assertEquals("content://com.selnedor.rc.provider/upgrade/17mh.apk", install!!.data.toString())
        assertEquals("application/vnd.android.package-archive", install!!.type)
        assertTrue(install!!.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        repeat(2) { splash.tap("upgrade", R.id.appUpgradeCloseImg) } // the one on top, then the one brought back
        assertNull(splash.dialog("upgrade"))
    }

    class Held {
        val posts = ArrayList<List<Runnable>>()

        @Subscribe
        fun on(holder: TaskHolder) {
            // Copies each posted queue, so later changes to the holder's queue don't alter the
            // record.
            posts.add(holder.queue.toList())
        }
    }

    @Test
    fun offlineTasksShowTheFailureDialogAndRetryRunsTheNewestOnesOnceTheNetworkIsBack() {
        PreferenceHolder.putBoolean("UserPerfSet", false) // first run: the config leads to the preferences
        // No active network, so the config request fails and is held.
        shadowOf(cm).setActiveNetworkInfo(null)
        val held = Held().also { EventBus.getDefault().register(it) }
        val controller = AppDriver.launchApp<SplashActivity>()
        val splash = controller.get()
        AppDriver.settle { splash.dialog("dialog")?.dialog?.isShowing == true }
        splash.tap("dialog", R.id.networkFailureCloseImg)
        assertNull(splash.dialog("dialog"))
        controller.pause().resume() // back on the splash: its config task fails again
        // Two posts: the failure at launch and the one after resume.
        AppDriver.settle { held.posts.size == 2 && splash.dialog("dialog")?.dialog?.isShowing == true }
        splash.tap("dialog", R.id.networkFailureBtn) // still offline: the newest task fails once more
        EventBus.getDefault().unregister(held)
        assertEquals(3, held.posts.size)
        // The retry posted the very task the resume's failure held, so that same task is run
        // again.
        assertSame(held.posts[1].single(), held.posts[2].single())
        assertTrue(splash.dialog("dialog")!!.dialog!!.isShowing)
        shadowOf(cm).setActiveNetworkInfo(online)
        splash.tap("dialog", R.id.networkFailureBtn)
        // Online again, the retried config task goes on as on a first run, to the preferences
        // screen.
        assertEquals(UserPerfActivity::class.java, AppDriver.follow(splash).javaClass)
    }
}
