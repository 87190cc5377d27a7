/*
 * Drives the first-run preferences screen under Robolectric against a local API server. Synthetic
 * taps walk through the gender step and then the hobby step. The test then checks that the app
 * reaches the main screen, that the server recorded exactly one preferences body, and that a fresh
 * start skips the screen.
 */
package com.selnedor.rc.jobs

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.selnedor.rc.AppDriver
import com.selnedor.rc.R
import com.selnedor.rc.activity.MainFrameActivity
import com.selnedor.rc.activity.UserPerfActivity
import com.selnedor.rc.core.PreferenceHolder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.ApiServer

/** Issue 8: the first-run preferences screen. */
@RunWith(RobolectricTestRunner::class)
class UserPerfTest {
    /**
     * JUnit makes a new instance for each test method, so each test starts its own server, and
     * stop() shuts it down afterwards.
     */
    private val server: ApiServer = AppDriver.startServer()

    @After
    fun stop() = server.stop()

    /** A finger's tap: unlike performClick, a disabled view ignores it. */
    private fun tap(v: View) {
        // The down and up events share down time t, with the up 10 ms later, at (1,1) inside the
        // view, so the view sees one complete press. The 200 ms settle gives the app time to react
        // before the next check.
        val t = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1f, 1f, 0))
        AppDriver.settle(200)
    }

    @Test
    fun disabledActionDoesNothingAndAFullPassIsSavedAndReachesTheMainScreen() {
        PreferenceHolder.putBoolean("UserPerfSet", false) // the holder keeps one app's prefs across test classes
        val a = AppDriver.startApp().get()
        assertEquals(UserPerfActivity::class.java, a.javaClass)
        val action = a.findViewById<TextView>(R.id.userPrefAction)
        tap(action)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.userPrefGender).visibility)
        tap(a.findViewById(R.id.userPrefFemale))
        tap(action)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.userPrefHobby).visibility)
        assertEquals("你的喜好" to "完成", a.findViewById<TextView>(R.id.userPrefTitle).text.toString() to action.text.toString())
        tap(action)
        // Hot is tapped twice and School once, and the assertion below expects a single favourite
        // in the saved body.
        listOf(R.id.userPrefHobbyHot, R.id.userPrefHobbySchool, R.id.userPrefHobbyHot).forEach { tap(a.findViewById(it)) }
        // Unlike tap, performClick has no settle, so the loading view is checked before the app is
        // given time to move on.
        action.performClick()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.userPrefLoading).visibility)
        assertEquals(MainFrameActivity::class.java, AppDriver.follow(a).javaClass)
        assertEquals("[{\"gender\":0,\"favorite\":[3]}]", ApiServer.preferences().toString())
        assertFalse(a.findViewById<View>(R.id.userPrefLoading).isShown)
        // A fresh start lands on the main screen, so the finished pass was remembered.
        assertEquals(MainFrameActivity::class.java, AppDriver.startApp().get().javaClass)
    }
}
