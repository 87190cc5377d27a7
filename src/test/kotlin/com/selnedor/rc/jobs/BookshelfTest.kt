/*
 * Exercises the bookshelf's collect and history pages end to end: comics are previewed, collected
 * and read through the real screens, and the tests check both the shelf database and the lists
 * drawn from it. Activities are launched by hand from the intents a screen starts; open and leave
 * pause the screen being covered so it leaves the process-wide EventBus. Every screen launched is
 * tracked in opened so stop can pause the rest. Database reads and writes run on a new
 * single-thread executor and block with get, so the test thread gets each result before it goes
 * on.
 */
package com.selnedor.rc.jobs

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.selnedor.rc.AppDriver
import com.selnedor.rc.R
import com.selnedor.rc.activity.ComicInfoStyle1Activity
import com.selnedor.rc.activity.ComicInfoStyle2Activity
import com.selnedor.rc.activity.ComicReaderActivity
import com.selnedor.rc.activity.MainFrameActivity
import com.selnedor.rc.core.BookshelfDb
import com.selnedor.rc.core.PreferenceHolder
import com.selnedor.rc.data.dao.upsert
import com.selnedor.rc.data.model.Comic
import com.selnedor.rc.home.BookshelfTabsFragment
import com.selnedor.rc.home.HistoryFragment
import com.selnedor.rc.ui.bookshelf.BookshelfViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import server.ApiServer
import java.util.concurrent.Executors

/** Issue 16: the bookshelf's collect and history pages, with comics collected and read through the app. */
@RunWith(RobolectricTestRunner::class)
class BookshelfTest {
    /**
     * Started when the test instance is built, before start runs.
     */
    private val server: ApiServer = AppDriver.startServer()
    private lateinit var mainScreen: ActivityController<Activity>
    /**
     * Reads mainScreen, so it is valid only after start assigns it.
     */
    private val main get() = mainScreen.get()

    @Before
    fun start() {
        // Marks preferences as set, so the launch goes to the main frame rather than the
        // preference screen.
        PreferenceHolder.putBoolean("UserPerfSet", true)
        // The shelf database is a process-wide singleton that outlives a test's app: each test starts on an empty one.
        BookshelfDb::class.java.getDeclaredField("instance").also { it.isAccessible = true }.set(null, null)
        val shelf = BookshelfDb.getDatabase(RuntimeEnvironment.getApplication())
        // Clearing runs on another thread and is awaited, so each test sees empty tables.
        Executors.newSingleThreadExecutor().submit { shelf.clearAllTables() }.get()
        mainScreen = AppDriver.startApp()
        assertEquals(MainFrameActivity::class.java, main.javaClass)
    }

    private val opened = mutableListOf<ActivityController<Activity>>()

    /** The screens a test opened leave the (process-wide) event bus, as they would on leaving. */
    @After
    fun stop() {
        opened.forEach { it.pause() }
        mainScreen.pause()
        AppDriver.settle(1000) // the shelf writes that leaving starts end inside this test
        Executors.newSingleThreadExecutor().submit { BookshelfDb.getDatabase(main).clearAllTables() }.get() // and leaves no shelf behind
        server.stop()
    }

    /**
     * Every launched screen is recorded so stop and leave can pause it later.
     */
    private fun launch(intent: Intent) = AppDriver.launch<Activity>(intent).also { opened += it }.get()

    /** A screen that is finished or covered pauses, leaving the event bus, as on a device. */
    private fun leave(a: Activity) = opened.removeAt(opened.indexOfFirst { it.get() === a }).pause()

    /**
     * Each tap settles the looper for 200 ms so the click's effects land before the next step.
     */
    private fun tap(a: Activity, id: Int) = a.findViewById<View>(id).performClick().also { AppDriver.settle(200) }
    private fun shown(id: Int) = main.findViewById<View>(id).isShown
    /**
     * Reads one comic row on a fresh executor and blocks for it; null when the comic is not
     * stored.
     */
    private fun stored(id: Long): Comic? =
        Executors.newSingleThreadExecutor().submit<Comic?> { BookshelfDb.getDatabase(main).getBookshelfDao().getComic(id) }.get()

    /** [from] starts the next screen; it is opened over the paused main screen. */
    private fun open(from: Activity, until: () -> Boolean = { true }): Activity {
        var next: Intent? = null
        // until is called on each poll before the started-activity check, so a click passed as
        // until repeats until an activity has been started, within 5 s.
        assertTrue(AppDriver.settle { until() && shadowOf(from).nextStartedActivity.also { next = it } != null })
        // The main screen is paused through its own controller because it is not in opened; other
        // screens are paused and dropped from opened.
        if (from === main) mainScreen.pause() else leave(from)
        return launch(next!!)
    }

    /** A comic's preview page (opened as the home feed's cells open it), which puts it in the history. */
    private fun preview(id: Long): Activity {
        stored(id) // the shelf open already, as in use (the preview's own shelf lookup races its volume list)
        mainScreen.pause()
        // The intent is built here with the comic id, not taken from a screen.
        val info = launch(Intent(main, ComicInfoStyle1Activity::class.java).putExtra("ComicInfoId", id))
        // Up to 10 s for the preview to store the comic with showHistory set.
        assertTrue(AppDriver.settle(10000) { stored(id)?.showHistory == true })
        return info
    }

    /** Preview, details, collect there, and read from its continue button (the reader saves the volume it shows). */
    private fun collectAndRead(id: Long) {
        val info = preview(id)
        // The more wrapper opens the details screen.
        val details = open(info) { info.findViewById<View>(R.id.infoMoreWrapper).performClick(); true }
        assertEquals(ComicInfoStyle2Activity::class.java, details.javaClass)
        // Collecting on details must store inCollect.
        tap(details, R.id.infoAddCollectionWrapper)
        assertTrue(AppDriver.settle { stored(id)?.inCollect == true })
        // Continue opens the reader; a currentVolId above 0 shows it saved a volume.
        val reader = open(details) { details.findViewById<View>(R.id.infoMoveToNext).performClick(); true }
        assertEquals(ComicReaderActivity::class.java, reader.javaClass)
        assertTrue(AppDriver.settle(10000) { stored(id)!!.currentVolId > 0 })
        // The reader is paused and dropped, then the main screen resumes for the next step.
        leave(reader)
        mainScreen.resume()
    }

    private fun bookshelfPage(page: Int): RecyclerView {
        // Portal entry first, then bookshelf entry; page 0 is the collect grid and 1 the history
        // list, returned after 300 ms.
        tap(main, R.id.navDrawerPortal); tap(main, R.id.navDrawerBookshelf)
        main.findViewById<ViewPager>(R.id.bookshelfViewpager).currentItem = page
        AppDriver.settle(300)
        return main.findViewById(if (page == 0) R.id.bookshelfDetailList else R.id.historyDetailList)
    }

    @Test
    fun collectPage() {
        bookshelfPage(0)
        // An empty shelf shows the empty image and a find-books link that returns the drawer to
        // the portal.
        assertTrue(AppDriver.settle { shown(R.id.emptyImg) && shown(R.id.goFindSomeBook) })
        tap(main, R.id.goFindSomeBook)
        assertTrue(main.findViewById<View>(R.id.navDrawerPortal).isSelected)

        // After two comics are collected and read, the grid shows two cells with 101 first.
        collectAndRead(101); collectAndRead(102)
        val grid = bookshelfPage(0)
        assertTrue(AppDriver.settle { grid.childCount == 2 })
        assertFalse(shown(R.id.emptyImg))
        assertEquals(stored(101)!!.title, grid.getChildAt(0).findViewById<TextView>(R.id.bookshelfTitle).text)

        // A cell click starts the reader at the comic's saved volume.
        grid.getChildAt(0).performClick()
        val reader = shadowOf(main).nextStartedActivity
        assertEquals(ComicReaderActivity::class.java.name, reader.component!!.className)
        assertEquals(101L, reader.getLongExtra("ComicInfoId", 0))
        assertEquals(stored(101)!!.currentVolId, reader.getLongExtra("ComicVolumeId", 0))

        // Select mode: a long press shows cancel, select-all and delete; cancel leaves it.
        grid.getChildAt(0).performLongClick(); AppDriver.settle(200)
        assertTrue(shown(R.id.bookshelfController) && shown(R.id.bookshelfCancelTxt))
        assertTrue(grid.getChildAt(0).findViewById<View>(R.id.bookshelfSelector).isShown)
        tap(main, R.id.bookshelfCancelTxt)
        assertFalse(shown(R.id.bookshelfController) || shown(R.id.bookshelfCancelTxt))

        // Select the first comic and delete it: it leaves the collection, the other stays.
        grid.getChildAt(0).performLongClick(); AppDriver.settle(200)
        assertTrue(shown(R.id.bookshelfDelete))
        // In select mode a click selects the cell instead of opening the reader.
        grid.getChildAt(0).performClick(); AppDriver.settle(200)
        tap(main, R.id.bookshelfDelete)
        assertTrue(AppDriver.settle { grid.adapter!!.itemCount == 1 })
        // Only the selected comic leaves the collection; the row stays stored with inCollect
        // false.
        assertFalse(stored(101)!!.inCollect)
        assertTrue(stored(102)!!.inCollect)
    }

    @Test
    fun aVolumeNameWithAPercentSignShowsOnBothPages() {
        // The comic is written straight to the database with the percent sign in its volume name.
        Executors.newSingleThreadExecutor().submit { BookshelfDb.getDatabase(main).getBookshelfDao()
            .upsert(Comic(id = 101, title = "星河下的約定", volume = "第1話 100%", inCollect = true, currentVolSeq = 1)) }.get()
        val grid = bookshelfPage(0)
        assertTrue(AppDriver.settle { grid.childCount == 1 })
        // The percent sign must reach both texts unchanged: the collect cell shows the sequence
        // with the volume, and the history row adds its own prefix.
        assertEquals("1話/第1話 100%", grid.getChildAt(0).findViewById<TextView>(R.id.bookshelfStatus).text)
        val list = bookshelfPage(1)
        assertTrue(AppDriver.settle { list.childCount == 1 })
        assertEquals("1話/更新到第1話 100%", list.getChildAt(0).findViewById<TextView>(R.id.historyComicStatus).text)
    }

    @Test
    fun leavingTheShelfWithAHundredComicsKeepsThemAndObservesNothing() {
        // A hundred collected rows, so the paged list loads only part of them before the shelf is
        // left.
        Executors.newSingleThreadExecutor().submit { (1L..100L).forEach { BookshelfDb.getDatabase(main).getBookshelfDao()
            .upsert(Comic(id = it, title = "漫畫$it", volume = "第1話", inCollect = true, showHistory = true)) } }.get()
        val grid = bookshelfPage(0)
        assertTrue(AppDriver.settle { grid.childCount > 0 })
        tap(main, R.id.navDrawerPortal) // the collect page pauses with rows past the first load not yet loaded
        assertTrue(stored(100)!!.inCollect)
        val shelf = ViewModelProvider(main as FragmentActivity).get(BookshelfViewModel::class.java)
        // Both paged lists must have no observers left after the shelf is left.
        assertFalse(shelf.pagedCollection.hasObservers() || shelf.pagedHistory.hasObservers())
    }

    @Test
    fun historyPage() {
        // A preview puts comic 103 in history only, so it starts uncollected.
        leave(preview(103))
        mainScreen.resume()
        val list = bookshelfPage(1)
        assertTrue(AppDriver.settle { list.childCount == 1 })
        val row = list.getChildAt(0)
        assertEquals(stored(103)!!.title, row.findViewById<TextView>(R.id.historyComicTitle).text)
        assertEquals(main.getString(R.string.library_details_banner_add_collect), row.findViewById<TextView>(R.id.historyCollectTitle).text)

        // Add-to-collect stores the comic as collected and relabels the row.
        row.findViewById<View>(R.id.historyAddToCollectWrapper).performClick()
        assertTrue(AppDriver.settle { stored(103)?.inCollect == true })
        assertEquals(main.getString(R.string.library_details_collected), row.findViewById<TextView>(R.id.historyCollectTitle).text)

        // A row click opens the details screen for the comic.
        row.performClick()
        val details = shadowOf(main).nextStartedActivity
        assertEquals(ComicInfoStyle2Activity::class.java.name, details.component!!.className)
        assertEquals(103L, details.getLongExtra("ComicInfoId", 0))

        // Clearing asks through the ConfirmClean dialog, found in the history fragment's child
        // manager inside the bookshelf tabs fragment.
        tap(main, R.id.bookshelfClearHistoryTxt)
        val history = (main as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<BookshelfTabsFragment>().single().childFragmentManager.fragments
            .filterIsInstance<HistoryFragment>().single()
        val dialog = history.childFragmentManager.findFragmentByTag("ConfirmClean") as DialogFragment
        assertEquals("是否清空閱讀歷史", dialog.requireView().findViewById<TextView>(R.id.dialogMsg).text)
        dialog.requireView().findViewById<View>(R.id.dialogRightBtn).performClick()
        // Confirming empties the list and clears showHistory, but the comic stays collected.
        assertTrue(AppDriver.settle { list.adapter!!.itemCount == 0 })
        assertFalse(stored(103)!!.showHistory)
        assertTrue(stored(103)!!.inCollect)
    }
}
