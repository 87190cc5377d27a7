package com.selnedor.rc

import android.app.Activity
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

    private fun start(): Activity = AppDriver.follow(AppDriver.launchApp<Activity>().get())

    @Test
    fun firstRunAsksForPreferencesThenTheMainScreenFollows() {
        PreferenceHolder.putBoolean("UserPerfSet", false)
        assertEquals(UserPerfActivity::class.java, start().javaClass)
        PreferenceHolder.putBoolean("UserPerfSet", true)
        assertEquals(MainFrameActivity::class.java, start().javaClass)
    }
}
