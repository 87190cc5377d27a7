/*
 * Checks which screen the app settles on at launch, given the stored UserPerfSet flag and the
 * outcome of the config request. Each test builds a fresh ApiServer through AppDriver.startServer,
 * which first clears EventBus subscribers and queued requests left by earlier tests; stop shuts
 * the server after every test.
 */
package com.selnedor.rc

import com.selnedor.rc.activity.MainFrameActivity
import com.selnedor.rc.activity.UserPerfActivity
import com.selnedor.rc.core.PreferenceHolder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.ApiServer

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val server: ApiServer = AppDriver.startServer()

    @After
    fun stop() = server.stop()

    @Test
    fun firstRunAsksForPreferencesThenTheMainScreenFollows() {
        // With the flag false, the launch stops at the preference screen; set to true, the next
        // launch reaches the main frame.
        PreferenceHolder.putBoolean("UserPerfSet", false)
        assertEquals(UserPerfActivity::class.java, AppDriver.startApp().get().javaClass)
        PreferenceHolder.putBoolean("UserPerfSet", true)
        assertEquals(MainFrameActivity::class.java, AppDriver.startApp().get().javaClass)
    }

    @Test
    fun aFailedConfigRequestStartsWithTheConfigStoredBefore() {
        PreferenceHolder.putBoolean("UserPerfSet", true)
        // This first launch fetches the config while the server is up, so a stored config exists
        // before the server stops and the next launch's request fails.
        AppDriver.startApp()
        server.stop()
        assertEquals(MainFrameActivity::class.java, AppDriver.startApp().get().javaClass)
    }
}
