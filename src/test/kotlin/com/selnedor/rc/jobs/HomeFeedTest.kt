/*
 * Drives the home tab's chosen feed and the section lists (ComicListActivity) through Robolectric
 * against an ApiServer whose comics and banners the tests edit before or after startup.
 * startHome() sets "UserPerfSet", launches the app and waits for the feed's six rows. row() binds
 * one row so its views can be read. tap() clicks a view and returns the Intent it started, or
 * null. pull() sends a drag to a PtrLayout to start a refresh. The Pages subscriber counts
 * ComicListResponse events on EventBus, so a test can wait for a page reply that adds no rows.
 */
package com.selnedor.rc.jobs

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.biao.pulltorefresh.PtrLayout
import com.selnedor.rc.AppDriver
import com.selnedor.rc.R
import com.selnedor.rc.activity.ComicInfoStyle1Activity
import com.selnedor.rc.activity.ComicListActivity
import com.selnedor.rc.core.PreferenceHolder
import com.selnedor.rc.data.api.ComicIndexTask
import com.selnedor.rc.data.event.ComicListResponse
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.ApiServer

/** Issue 10: the home tab's chosen feed and the section lists, from the start against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
class HomeFeedTest {
    /**
     * Each test instance starts its own server, and stop() shuts it down after the test.
     */
    private val server: ApiServer = AppDriver.startServer()

    @After
    fun stop() = server.stop()

    private lateinit var home: Activity
    /**
     * Looked up on every read, so it reflects the current layout; home must be set by startHome()
     * first.
     */
    private val feed get() = home.findViewById<RecyclerView>(R.id.chosenList)

    private fun startHome() {
        PreferenceHolder.putBoolean("UserPerfSet", true)
        home = AppDriver.startApp().get()
        // The feed is ready once it holds six rows, with view types 0 to 5.
        assertTrue(AppDriver.settle { feed.adapter?.itemCount == 6 })
    }

    /**
     * Scrolls to pos and lets 300 ms of layout pass; the !! fails if the row is still not bound.
     */
    private fun row(pos: Int): View {
        feed.scrollToPosition(pos)
        AppDriver.settle(300)
        return feed.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    private fun tap(v: View, from: Activity = home): Intent? {
        // performClick returns true only when a click listener ran, so a view with no action fails
        // here.
        assertTrue(v.performClick())
        // nextStartedActivity consumes the intent, so each tap reads only what that click started;
        // null means nothing was started.
        return shadowOf(from).nextStartedActivity
    }

    private fun assertList(i: Intent?, type: Int, title: String) {
        assertEquals(ComicListActivity::class.java.name, i!!.component!!.className)
        assertEquals(type, i.getIntExtra("Type", 0))
        assertEquals(title, i.getStringExtra("Title"))
    }

    /**
     * Reads only the children attached to the grid, not every adapter item.
     */
    private fun titles(grid: RecyclerView) =
        (0 until grid.childCount).map { grid.getChildAt(it).findViewById<TextView>(R.id.dailySubListBookTitle).text }

    /** The banner page on screen. */
    private fun shownBanner(pager: ViewPager) =
        (0 until pager.childCount).map { pager.getChildAt(it) as ViewGroup }.first { it.left == pager.currentItem * pager.width }

    /** A finger pulled down the refresh layout and let go. */
    private fun pull(ptr: PtrLayout) {
        // All events share down and event time t; the finger goes from y 10 to 400 at x 100, a 390
        // px drag.
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_MOVE to 400f,
            MotionEvent.ACTION_UP to 400f).forEach { (action, y) -> ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100f, y, 0)) }
    }

    @Test
    fun feedShowsBannerAndSectionsAndOpensTheirLists() {
        startHome()
        // The feed's six rows come in a fixed order: banner, daily, hot, new, R18, then type 5.
        assertEquals(listOf(0, 1, 2, 3, 4, 5), (0 until 6).map { feed.adapter!!.getItemViewType(it) })
        // banner: three pages with dots, cycling by itself; a tap opens the comic its redirect URL names
        val pager = row(0).findViewById<ViewPager>(R.id.bannerViewPager)
        assertEquals(3, pager.adapter!!.count)
        assertEquals(3, row(0).findViewById<ViewGroup>(R.id.bannerPagerDots).childCount)
        // shownBanner picks the child whose left edge is currentItem times the pager width (for
        // example, width 480 on page 2 gives left 960), which is the page on screen.
        val comic = tap(shownBanner(pager).getChildAt(0))
        assertEquals(ComicInfoStyle1Activity::class.java.name, comic!!.component!!.className)
        // Page index to comic id: page 0 opens 101, page 1 opens 105, page 2 opens 103.
        assertEquals(listOf(101L, 105L, 103L)[pager.currentItem], comic.getLongExtra("ComicInfoId", 0))
        val page = pager.currentItem
        // Waits up to 8 s for the pager to move by itself.
        assertTrue(AppDriver.settle(8000) { pager.currentItem != page })
        // daily section: shortcuts to the lists of types 1-3 and, on the unlocked index, to the R18 list
        val daily = row(1)
        assertList(tap(daily.findViewById(R.id.chosenListControllerDaily)), 1, "日更")
        assertList(tap(daily.findViewById(R.id.chosenListControllerHot)), 2, "熱門")
        assertList(tap(daily.findViewById(R.id.chosenListControllerNew)), 3, "新番")
        val lock = daily.findViewById<View>(R.id.chosenListControllerLock)
        assertEquals("小司機", lock.findViewById<TextView>(R.id.txtTitle).text)
        assertList(tap(lock), 4, "小司機")
        // each section shows its window of the comics; "shuffle" draws another, "more" opens its list
        val grid = daily.findViewById<RecyclerView>(R.id.dailySectionGrid)
        assertEquals(6, grid.adapter!!.itemCount)
        val before = titles(grid)
        // The shuffle is allowed up to 30 taps, each followed by 100 ms of settling; any() stops
        // at the first tap whose titles differ.
        assertTrue((1..30).any { daily.findViewById<View>(R.id.dailySectionControllerUpdateWrapper).performClick(); AppDriver.settle(100); titles(grid) != before })
        assertList(tap(daily.findViewById(R.id.dailySectionMoreText)), 1, "每日更新")
        val cell = tap(grid.getChildAt(0))
        assertEquals(ComicInfoStyle1Activity::class.java.name, cell!!.component!!.className)
        assertTrue(cell.getLongExtra("ComicInfoId", 0) > 0)
        assertEquals(6, row(2).findViewById<RecyclerView>(R.id.hotSectionGrid).adapter!!.itemCount)
        assertList(tap(row(2).findViewById(R.id.hotSectionControllerMoreWrapper)), 2, "熱門連載")
        assertEquals(3, row(3).findViewById<RecyclerView>(R.id.newSectionGrid).adapter!!.itemCount)
        assertList(tap(row(3).findViewById(R.id.newSectionMoreText)), 3, "新番上架")
        assertEquals(6, row(4).findViewById<RecyclerView>(R.id.r18SectionGrid).adapter!!.itemCount)
        assertList(tap(row(4).findViewById(R.id.r18SectionMoreText)), 4, "小司機專區")
        // the portal header fades in with the feed's scroll offset
        val header = home.findViewById<View>(R.id.controlHeader).background
        feed.scrollToPosition(0); AppDriver.settle(300)
        assertEquals(0, header.alpha)
        feed.scrollBy(0, 100); AppDriver.settle(300)
        assertTrue(feed.computeVerticalScrollOffset() in 100..200)
        assertEquals(feed.computeVerticalScrollOffset(), header.alpha)
        feed.scrollBy(0, 1000); AppDriver.settle(300)
        assertEquals(255, header.alpha)
        // pull-to-refresh reloads banner and index
        feed.scrollToPosition(0); AppDriver.settle(300)
        val ptr = home.findViewById<PtrLayout>(R.id.chosenRefreshLayout)
        pull(ptr)
        assertTrue(ptr.isRefreshing())
        assertTrue(AppDriver.settle { !ptr.isRefreshing() && feed.adapter?.itemCount == 6 })
        // the feed sits where it sat before the pull: only the first row carries the top bar's padding
        assertEquals(0, ptr.paddingTop)
    }

    @Test
    fun lockedIndexShowsTheLockAndItsTapUnlocksTheR18Section() {
        startHome()
        val lockText = { row(1).findViewById<View>(R.id.chosenListControllerLock).findViewById<TextView>(R.id.txtTitle).text }
        // Asks for the index again with argument 0; the test expects the lock label to switch to
        // 未解鎖 when the reply lands.
        ComicIndexTask(0).enqueue()
        assertTrue(AppDriver.settle { lockText() == "未解鎖" })
        // While locked, the tap starts no screen; it only restores the label.
        assertEquals(null, tap(row(1).findViewById(R.id.chosenListControllerLock)))
        assertTrue(AppDriver.settle { lockText() == "小司機" })
        assertEquals(listOf(0, 1, 2, 3, 4, 5), (0 until feed.adapter!!.itemCount).map { feed.adapter!!.getItemViewType(it) })
        assertList(tap(row(1).findViewById(R.id.chosenListControllerLock)), 4, "小司機")
    }

    @Test
    fun shortSectionsShowAllTheirComicsOnEveryBindAndShuffle() {
        // two daily comics, three hot and three new (the new window), six adult (the R18 window)
        server.comics().retainAll { it["id"].asLong in listOf(101L, 102, 121, 131, 132, 133, 134, 135, 136) }
        startHome()
        // Each row destructures a four-Int list into the feed position, the grid id, the shuffle
        // button id and the expected item count.
        for ((pos, grid, shuffle, size) in listOf(
                listOf(1, R.id.dailySectionGrid, R.id.dailySectionControllerUpdateWrapper, 2),
                listOf(2, R.id.hotSectionGrid, R.id.hotSectionControllerUpdateWrapper, 3),
                listOf(3, R.id.newSectionGrid, R.id.newSectionControllerUpdateWrapper, 3),
                listOf(4, R.id.r18SectionGrid, R.id.r18SectionControllerUpdateWrapper, 6))) {
            val section = row(pos)
            // The count is checked ten times, once before each shuffle tap, so a window may never
            // shrink or grow after a draw.
            repeat(10) {
                assertEquals(size, section.findViewById<RecyclerView>(grid).adapter!!.itemCount)
                assertTrue(section.findViewById<View>(shuffle).performClick())
            }
        }
    }

    @Test
    fun aBannerLinkThatNoAppOpensOpensNothing() {
        // Every banner gets an empty redirect URL before the app starts.
        server.banners().forEach { it.asJsonObject.addProperty("redirect_url", "") }
        startHome()
        // With checkActivities(true), Robolectric's startActivity throws when no activity resolves
        // the intent; a null result below means the tap started nothing and the app did not crash.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true) // as a device: no app for the link
        assertEquals(null, tap(shownBanner(row(0).findViewById(R.id.bannerViewPager)).getChildAt(0)))
    }

    @Test
    fun aRefreshRefillsTheR18SectionFromTheNewIndex() {
        startHome()
        assertEquals(6, row(4).findViewById<RecyclerView>(R.id.r18SectionGrid).adapter!!.itemCount)
        // Leaves 131 as the only adult comic, so the refreshed R18 grid must hold exactly one.
        server.comics().removeIf { it["adult"].asInt == 1 && it["id"].asLong != 131L }
        feed.scrollToPosition(0); AppDriver.settle(300)
        val ptr = home.findViewById<PtrLayout>(R.id.chosenRefreshLayout)
        pull(ptr)
        assertTrue(AppDriver.settle { !ptr.isRefreshing() && feed.adapter?.itemCount == 6 })
        assertEquals(1, row(4).findViewById<RecyclerView>(R.id.r18SectionGrid).adapter!!.itemCount)
    }

    class Pages {
        /**
         * Counts ComicListResponse events delivered on the main thread while the subscriber is
         * registered.
         */
        var answered = 0
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onPage(result: ComicListResponse) { answered++ }
    }

    @Test
    fun sectionListPagesAndRefreshes() {
        val list = AppDriver.launch<ComicListActivity>(Intent(RuntimeEnvironment.getApplication(), ComicListActivity::class.java)
            .putExtra("Type", 2).putExtra("Title", "熱門連載")).get()
        val grid = list.findViewById<RecyclerView>(R.id.comicSectionList)
        assertTrue(AppDriver.settle { grid.adapter?.itemCount ?: 0 > 0 })
        // the stand-in has 22 non-adult comics: all on the first page of fifty
        assertEquals(22, grid.adapter!!.itemCount)
        assertEquals("熱門連載", list.findViewById<TextView>(R.id.listTxt).text)
        // reaching the end asks for the next page, which is empty: nothing is added twice
        val pages = Pages().also { EventBus.getDefault().register(it) }
        // Twelve 200 px scrolls reach the end of 22 rows, which asks for the next page.
        repeat(12) { grid.scrollBy(0, 200); AppDriver.settle(100) }
        assertTrue(AppDriver.settle { pages.answered > 0 })
        AppDriver.settle(300)
        // 300 ms after the reply, the empty page has added no rows and none are repeated.
        assertEquals(22, grid.adapter!!.itemCount)
        EventBus.getDefault().unregister(pages)
        // pull-to-refresh starts again at the first page
        grid.scrollToPosition(0); AppDriver.settle(300)
        val ptr = list.findViewById<PtrLayout>(R.id.listRefreshLayout)
        // Insert positions are recorded from here on, so only the refresh's changes are seen.
        val inserted = AppDriver.insertions(grid.adapter!!) // where the grid is told each row went in
        pull(ptr)
        assertTrue(ptr.isRefreshing())
        assertTrue(AppDriver.settle { !ptr.isRefreshing() })
        assertEquals(22, grid.adapter!!.itemCount)
        // The 22 positions 0 to 21 mean the refresh filled the list from the top, not appending
        // after the existing rows.
        assertEquals((0..21).toList(), inserted)
        // a cell opens its comic: the hottest, 101, comes first
        val cell = tap(grid.getChildAt(0), list)!!
        assertEquals(ComicInfoStyle1Activity::class.java.name, cell.component!!.className)
        assertEquals(101L, cell.getLongExtra("ComicInfoId", 0))
    }
}
