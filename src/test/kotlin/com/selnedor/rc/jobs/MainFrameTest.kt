/*
 * Drives the main screen under Robolectric against a local API server, with the first-run
 * preference flag set so the app opens straight onto MainFrameActivity. It checks which fragment
 * sits in the main container and which nav item is selected, walks all four nav items, and checks
 * that both search buttons start SearchActivity. Portal comes last in the loop, so the home tab's
 * tab strip and pager are in place for the checks that follow. The test ends on the back-press
 * rule: a press shows a toast, a press after 2100 ms only shows it again, and a press inside the
 * window finishes the activity.
 */
package com.selnedor.rc.jobs

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.selnedor.rc.AppDriver
import com.selnedor.rc.R
import com.selnedor.rc.activity.MainFrameActivity
import com.selnedor.rc.activity.SearchActivity
import com.selnedor.rc.core.PreferenceHolder
import com.selnedor.rc.home.BookshelfTabsFragment
import com.selnedor.rc.home.CategoryFragment
import com.selnedor.rc.home.MemberFragment
import com.selnedor.rc.home.PortalFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.ApiServer
import java.time.Duration

/** Issue 9: the main screen, its four tabs and leaving the app. */
@RunWith(RobolectricTestRunner::class)
class MainFrameTest {
    /**
     * JUnit builds one instance per test method, so each test gets its own server, and stop()
     * shuts it down.
     */
    private val server: ApiServer = AppDriver.startServer()

    @After
    fun stop() {
        server.stop()
        PreferenceHolder.putBoolean("UserPerfSet", false) // the holder outlives this test's app
    }

    @Test
    fun tabsSwitchFragmentsAndBackTwiceLeaves() {
        // If this flag is not set, the launch does not land on MainFrameActivity and the cast on
        // the next line throws.
        PreferenceHolder.putBoolean("UserPerfSet", true)
        val main = AppDriver.startApp().get() as MainFrameActivity
        val items = listOf(R.id.navDrawerBookshelf, R.id.navDrawerPortal, R.id.navDrawerCategory, R.id.navDrawerMember)
        // This is null when the container holds no fragment. It compares classes, so a new
        // fragment instance of the same screen still matches.
        fun shown() = main.supportFragmentManager.findFragmentById(R.id.mainContainer)?.javaClass
        // It lists every selected item, so a selection left on another item shows up as an extra
        // entry.
        fun selected() = items.filter { main.findViewById<View>(it).isSelected }
        assertEquals(PortalFragment::class.java to listOf(R.id.navDrawerPortal), shown() to selected())
        fun searchOpens(button: Int) {
            main.findViewById<View>(button).performClick()
            // nextStartedActivity removes the oldest recorded start, so each call checks only the
            // start this click caused.
            assertEquals(SearchActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
        searchOpens(R.id.portalSearchBtn)
        for ((item, screen) in listOf(R.id.navDrawerBookshelf to BookshelfTabsFragment::class.java,
                R.id.navDrawerCategory to CategoryFragment::class.java, R.id.navDrawerMember to MemberFragment::class.java,
                R.id.navDrawerPortal to PortalFragment::class.java)) {
            main.findViewById<View>(item).performClick()
            // It waits for the fragment switch to be committed, because the click alone does not
            // show the new screen at once.
            AppDriver.settle { shown() == screen }
            assertEquals(screen to listOf(item), shown() to selected())
            // Only the category screen has a search button of its own.
            if (screen == CategoryFragment::class.java) searchOpens(R.id.cateSearchBtn)
        }
        // The home screen's tabs and pager follow each other.
        val tabs = main.findViewById<ViewGroup>(R.id.tabs).getChildAt(0) as ViewGroup
        val pager = main.findViewById<ViewPager>(R.id.portalViewpager)
        // These steps check both directions: a tab click moves the pager, and setting the pager
        // moves the tab selection back.
        tabs.getChildAt(1).performClick()
        assertEquals(1, pager.currentItem)
        pager.currentItem = 0
        assertTrue(tabs.getChildAt(0).isSelected && !tabs.getChildAt(1).isSelected)

        fun back(): String? {
            // The reset means a toast from an earlier press cannot be read as this one's, so null
            // means no toast.
            ShadowToast.reset()
            main.onBackPressed()
            return ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.txtMsg)?.text?.toString()
        }
        assertEquals("再按一次退出", back())
        // This moves main-looper time past the double-press window, so the next press counts as a
        // first press again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        assertEquals("再按一次退出", back())
        assertFalse(main.isFinishing)
        // This press comes inside the window, so it shows no toast and finishes the screen.
        assertEquals(null, back())
        assertTrue(main.isFinishing)
    }
}
