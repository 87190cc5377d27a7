/*
 * Drives the comic preview screen (style 1) and the detail screen (style 2) through Robolectric
 * against an ApiServer, checking what they show, which screen and extras each tap starts, and what
 * they save to the bookshelf database. Each test first calls start(), which sets the "UserPerfSet"
 * preference and launches the app. The flows then go through preview(), which taps the comic's
 * home cell, or through open(), which launches a screen by intent. opened() turns the next started
 * intent into a controller the test can close. stored() reads the saved Comic row, and stop()
 * empties the database so every test begins with an empty shelf.
 */
package com.selnedor.rc.jobs

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selnedor.rc.AppDriver
import com.selnedor.rc.R
import com.selnedor.rc.activity.ComicInfoStyle1Activity
import com.selnedor.rc.activity.ComicInfoStyle2Activity
import com.selnedor.rc.activity.ComicReaderActivity
import com.selnedor.rc.core.BackgroundExecutor
import com.selnedor.rc.core.BookshelfDb
import com.selnedor.rc.core.PreferenceHolder
import com.selnedor.rc.data.model.Comic
import com.selnedor.rc.data.model.ComicVols
import com.google.gson.JsonArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Issue 14: the comic preview (style 1) and the comic detail (style 2) with its catalog and intro tabs. */
@RunWith(RobolectricTestRunner::class)
class ComicInfoTest {
    /**
     * One server per test instance, since JUnit builds a new instance for each test method; stop()
     * shuts it down.
     */
    private val server = AppDriver.startServer()
    private val title = "星河下的約定" // comic 101 of the stand-in's data: 24 volumes, tags 戀愛,校園

    @After
    fun stop() {
        server.stop()
        val cleared = CountDownLatch(1) // the bookshelf database outlives the test: leave it empty for the next
        // The clear runs on BackgroundExecutor, and the latch keeps stop() from returning until it
        // has run or 20 seconds have passed.
        BackgroundExecutor.execute { BookshelfDb.getDatabase(RuntimeEnvironment.getApplication()).clearAllTables(); cleared.countDown() }
        cleared.await(20, TimeUnit.SECONDS)
    }

    /**
     * Unlike ShownTexts.texts, this returns the TextView objects, hidden ones included, depth
     * first in child order, so callers can check a view's id and reach its parent.
     */
    private fun texts(v: View): List<TextView> = if (v is TextView) listOf(v)
        else if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else emptyList()

    /**
     * Returns null when the shelf has no row for id; the default 101 is the comic named by title.
     */
    private fun stored(a: Activity, id: Long = 101): Comic? {
        var c: Comic? = null
        // join() blocks until the DAO call ends, so c holds its result when read.
        Thread { c = BookshelfDb.getDatabase(a).getBookshelfDao().getComic(id) }.apply { start(); join() }
        return c
    }

    /**
     * id 0 matches a TextView with the title under any id; the settle result is ignored, so
     * first() throws if the text never appears.
     */
    private fun cell(a: Activity, id: Int): View {
        AppDriver.settle { texts(a.window.decorView).any { it.text == title && (id == 0 || it.id == id) } }
        return texts(a.window.decorView).first { it.text == title && (id == 0 || it.id == id) }.parent as View
    }

    /** The screen [from] has started, with its controller, so the test can close it as leaving it would. */
    private fun opened(from: Activity): ActivityController<Activity> {
        var next: Intent? = null
        // Polled inside settle because the screen may start the next one only after its data
        // arrives; next!! fails if nothing started in time.
        AppDriver.settle { next = shadowOf(from).nextStartedActivity; next != null }
        return AppDriver.launch(next!!)
    }

    /** From the start: the home feed's cell of the comic opens its preview, settled once history is written. */
    private fun preview(main: Activity): ActivityController<Activity> {
        // Any TextView with the title matches here, which on the home screen is the feed's cell
        // for comic 101.
        cell(main, 0).performClick()
        val s1 = opened(main)
        val list = s1.get().findViewById<RecyclerView>(R.id.previewReaderView)
        // Waits up to 10 s for more than the info row and for the saved history flag, so callers
        // can rely on both.
        AppDriver.settle(10000) { (list.adapter?.itemCount ?: 0) > 1 && stored(s1.get())?.showHistory == true }
        return s1
    }

    private fun start(): Activity {
        // CategoriesTest sets the same preference before starting the app.
        PreferenceHolder.putBoolean("UserPerfSet", true)
        return AppDriver.startApp().get()
    }

    @Test
    fun previewShowsTheFirstPagesAndWritesHistory() {
        val c1 = preview(start())
        val s1 = c1.get()
        assertEquals(ComicInfoStyle1Activity::class.java, s1.javaClass)
        assertEquals("更新至第24話", s1.findViewById<TextView>(R.id.infoUpdateVolume).text.toString())
        assertEquals(listOf("戀愛", "校園"), texts(s1.findViewById(R.id.infoTags)).map { it.text.toString() })
        val list = s1.findViewById<RecyclerView>(R.id.previewReaderView)
        assertEquals(5 + 1, list.adapter!!.itemCount) // the first five pages and the info row
        // The saved volume is the latest one, matching the update label above.
        assertEquals("第24話", stored(s1)!!.volume)

        // scrolled again while the pages' decoded images still grow their rows past the info row
        AppDriver.settle { list.scrollToPosition(5); list.findViewHolderForAdapterPosition(5) != null }
        // Position 5 is the info row after the five pages; its read button starts the reader at
        // seq 1, not at the saved volume.
        list.findViewHolderForAdapterPosition(5)!!.itemView.findViewById<View>(R.id.infoMoveToNext).performClick()
        val reader = shadowOf(s1).nextStartedActivity
        assertEquals(ComicReaderActivity::class.java.name, reader.component!!.className)
        assertEquals(101L, reader.getLongExtra("ComicInfoId", 0))
        assertEquals(1, (reader.getSerializableExtra("ComicVols") as ComicVols).seq)

        // infoMoreWrapper opens the detail screen, which the test launches from the preview's
        // intent.
        s1.findViewById<View>(R.id.infoMoreWrapper).performClick()
        val c2 = opened(s1)
        val s2 = c2.get()
        assertEquals(ComicInfoStyle2Activity::class.java, s2.javaClass)
        AppDriver.settle { texts(s2.findViewById(R.id.infoStyle2Pager)).any { it.text == "共24話 連載" } }
        assertEquals("林若雪", s2.findViewById<TextView>(R.id.infoStyle2AuthorTitleName).text.toString())
        assertTrue(texts(s2.findViewById(R.id.infoStyle2Pager)).any { it.text == "漫畫小編" })
        // Recreated (turned), the detail keeps its catalog and intro, which came only with the preview's intent.
        val again = c2.recreate().get()
        assertTrue(AppDriver.settle { texts(again.findViewById(R.id.infoStyle2Pager)).map { it.text }.containsAll(listOf("共24話 連載", "漫畫小編")) })
        // Both screens are closed through their lifecycles, as leaving them would.
        c1.pause().stop().destroy()
        c2.pause().stop().destroy()
    }

    /** Comic 114 (紙鶴之城) is on no other test's shelf. */
    private fun open(screen: Class<*>, id: Long = 114): ActivityController<Activity> =
        AppDriver.launch(Intent(RuntimeEnvironment.getApplication(), screen).putExtra("ComicInfoId", id))

    @Test
    fun previewOfAComicWithNoVolumesStillWritesHistory() {
        start()
        // Replaces comic 114's vols with three 0 entries instead of volume objects; the only check
        // is that history is still saved.
        server.comics().first { it["id"].asLong == 114L }.add("vols", JsonArray().apply { repeat(3) { add(0) } })
        val s1 = open(ComicInfoStyle1Activity::class.java).get()
        assertTrue(AppDriver.settle { stored(s1, 114)?.showHistory == true })
    }

    @Test
    fun detailOpenedByIdCollectsAComicNotOnTheShelfAndShowsTheVolumesItWasGiven() {
        val main = start()
        val screen = open(ComicInfoStyle2Activity::class.java)
        val byId = screen.get()
        // Opened by id alone, the detail's catalog is expected to list three volumes.
        AppDriver.settle { byId.findViewById<RecyclerView>(R.id.DetailCatalogList)?.adapter?.itemCount == 3 }
        // Lets pending work run for 300 ms before the tap.
        AppDriver.settle(300)
        byId.findViewById<View>(R.id.infoAddCollectionWrapper).performClick()
        assertTrue(AppDriver.settle { stored(byId, 114)?.inCollect == true })
        screen.pause().stop().destroy()

        // The preview's volumes, handed on together with the comic's id: the catalog shows them.
        val s1 = preview(main).get()
        s1.findViewById<View>(R.id.infoMoreWrapper).performClick()
        // The preview's intent already carries its volumes; ComicInfoId 101 is added, and the
        // catalog must list all 24.
        val s2 = AppDriver.launch<Activity>(shadowOf(s1).nextStartedActivity.putExtra("ComicInfoId", 101L)).get()
        assertTrue(AppDriver.settle { s2.findViewById<RecyclerView>(R.id.DetailCatalogList)?.adapter?.itemCount == 24 })
    }

    @Test
    fun previewInfoRowCollectsAndThenRemovesTheComic() {
        val main = start()
        // Scrolls to the info row at position 5 until its holder is bound, then taps its collect
        // button.
        fun collectTap(c: ActivityController<Activity>) {
            val list = c.get().findViewById<RecyclerView>(R.id.previewReaderView)
            AppDriver.settle { list.scrollToPosition(5); list.findViewHolderForAdapterPosition(5) != null }
            list.findViewHolderForAdapterPosition(5)!!.itemView.findViewById<View>(R.id.infoAddCollectionWrapper).performClick()
        }
        val first = preview(main)
        collectTap(first)
        assertTrue(AppDriver.settle { stored(first.get())?.inCollect == true })
        first.pause().stop().destroy()
        // Opened again, the preview shows the comic collected, so the same tap takes it off the shelf.
        val again = preview(main)
        collectTap(again)
        assertTrue(AppDriver.settle { stored(again.get())?.inCollect == false })
        again.pause().stop().destroy()
    }

    @Test
    fun detailCollectToggleSurvivesARestartOfTheScreen() {
        val main = start()
        // Opening and closing the preview saves history, so the bookshelf tab lists the comic.
        preview(main).pause().stop().destroy()
        main.findViewById<View>(R.id.navDrawerBookshelf).performClick()
        // historyComicTitle picks the bookshelf history entry, not the home feed cell.
        cell(main, R.id.historyComicTitle).performClick()
        val screen = opened(main)
        val s2 = screen.get()
        assertEquals(101L, s2.intent.getLongExtra("ComicInfoId", 0))
        val label = { a: Activity -> a.findViewById<TextView>(R.id.infoAddCollection).text.toString() }
        AppDriver.settle { label(s2) == "加入收藏" && s2.findViewById<TextView>(R.id.infoMoveToNext).text == "免費閱讀" }
        assertEquals("加入收藏", label(s2))

        s2.findViewById<View>(R.id.infoAddCollectionWrapper).performClick()
        // The label changes at once on the tap, while the database write is awaited separately
        // below.
        assertEquals("已收藏", label(s2))
        AppDriver.settle { stored(s2)?.inCollect == true }
        assertTrue(stored(s2)!!.inCollect)

        screen.pause().stop().destroy()
        // Relaunched with the same intent, the screen must read the collected state back from the
        // database.
        val again = AppDriver.launch<Activity>(s2.intent).get()
        AppDriver.settle { label(again) == "已收藏" }
        assertEquals("已收藏", label(again))
        assertTrue(again.findViewById<View>(R.id.infoAddCollectionImg).isSelected)

        val grid = again.findViewById<RecyclerView>(R.id.DetailCatalogList)
        AppDriver.settle { grid.adapter?.itemCount == 24 && grid.findViewHolderForAdapterPosition(0) != null }
        val first = { texts(grid.findViewHolderForAdapterPosition(0)!!.itemView)[0].text.toString() }
        val before = first()
        again.findViewById<View>(R.id.catalogSortingWrapper).performClick()
        AppDriver.settle(500)
        val top = first()
        // The test accepts either starting order: after the sort tap, the opposite end must be
        // first, so 第24話 becomes 第1話 and the reverse.
        assertEquals(if (before == "第24話") "第1話" else "第24話", top)
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val reader = shadowOf(again).nextStartedActivity
        assertEquals(ComicReaderActivity::class.java.name, reader.component!!.className)
        // The reader receives the volume of the row that was tapped.
        assertEquals(top, (reader.getSerializableExtra("ComicVols") as ComicVols).volume)
    }
}
