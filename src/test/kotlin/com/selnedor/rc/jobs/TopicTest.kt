/*
 * Checks the home tab's topics page against a local server. The test boots to the main screen,
 * taps the second home tab and waits for four topic rows. It reads the first row's title, count
 * and horizontal comic strip, and scrolls the strip to its last comic. It then pulls the refresh
 * layout down with synthetic touches, and checks that tapping a strip comic starts
 * ComicInfoStyle1Activity with id 101. The first-run flag is put back in stop because
 * PreferenceHolder keeps it between tests.
 */
package com.selnedor.rc.jobs

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.biao.pulltorefresh.PtrLayout
import com.selnedor.rc.AppDriver
import com.selnedor.rc.R
import com.selnedor.rc.activity.ComicInfoStyle1Activity
import com.selnedor.rc.core.PreferenceHolder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.ApiServer

/** Issue 11: the home tab's topics page. */
@RunWith(RobolectricTestRunner::class)
class TopicTest {
    /**
     * Each test instance starts its own server.
     */
    private val server: ApiServer = AppDriver.startServer()

    @After
    fun stop() {
        server.stop()
        PreferenceHolder.putBoolean("UserPerfSet", false) // the holder outlives this test's app
    }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    @Test
    fun topicsShowTheirCountsAndComicsRefreshAndOpenAComic() {
        PreferenceHolder.putBoolean("UserPerfSet", true)
        val main = AppDriver.startApp().get()
        ((main.findViewById<ViewGroup>(R.id.tabs).getChildAt(0) as ViewGroup).getChildAt(1)).performClick()
        val list = main.findViewById<RecyclerView>(R.id.topicList)
        // childCount is checked as well, because the adapter can report rows before layout has
        // made any views.
        assertTrue(AppDriver.settle { list.adapter?.itemCount == 4 && list.childCount > 0 })
        val row = list.getChildAt(0)
        assertEquals("夏日必讀戀愛篇" to "共7部", text(row, R.id.topicSectionTitle) to text(row, R.id.topicSectionTotalCount))
        val strip = row.findViewById<RecyclerView>(R.id.topicSectionSubList)
        val first = strip.getChildAt(0)
        assertEquals("星河下的約定" to "更新到第24話", text(first, R.id.topicSubListBookTitle) to text(first, R.id.topicSubListBookStatus))
        // Position 6 is the seventh and last comic of the count shown. The wait passes once any
        // bound comic in the strip reads as finished.
        strip.scrollToPosition(6)
        assertTrue(AppDriver.settle {
            (0 until strip.childCount).any { text(strip.getChildAt(it), R.id.topicSubListBookStatus) == "已完結" }
        })

        val ptr = main.findViewById<PtrLayout>(R.id.topicRefreshLayout)
        val t = SystemClock.uptimeMillis()
        // The down is at y 100, then ten moves 40 px apart and 10 ms apart, then the up at 500
        // after 200 ms, a 400 px pull.
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 100f, 0))
        for (i in 1..10) ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100f, 100f + i * 40, 0))
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100f, 500f, 0))
        // This is checked straight after the up, before any settle, while the refresh is still
        // running.
        assertTrue(ptr.isRefreshing())
        assertTrue(AppDriver.settle { !ptr.isRefreshing() })
        // The refresh leaves four rows, so the list is replaced rather than appended to.
        assertEquals(4, list.adapter!!.itemCount)

        list.getChildAt(0).findViewById<RecyclerView>(R.id.topicSectionSubList).getChildAt(0).performClick()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(ComicInfoStyle1Activity::class.java.name to 101L, next.component!!.className to next.getLongExtra("ComicInfoId", 0))
    }
}
