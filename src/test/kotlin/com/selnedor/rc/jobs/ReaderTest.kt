/*
 * Exercises the comic reader against a local API server. reader() boots the app, puts comic 101
 * into the bookshelf database, launches the reader on volume 101005, and waits until the eight
 * pages of that chapter are bound. Bookshelf reads and writes go through db(), which blocks the
 * test until the query's thread has finished. pages() turns the reader adapter into "chapter
 * page/total" strings, so chapter loads in either direction show up as whole lists. The tests
 * cover reading on, pulling back, pinch zoom, catalog sort, the bookshelf toggle, the error report
 * across a recreate, and the share text.
 */
package com.selnedor.rc.jobs

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewRootImpl
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.selnedor.rc.AppDriver
import com.selnedor.rc.R
import com.selnedor.rc.activity.ComicReaderActivity
import com.selnedor.rc.comic.list.ComicVolsAdapter
import com.selnedor.rc.comic.list.ReaderImageAdapter
import com.selnedor.rc.core.BookshelfDb
import com.selnedor.rc.core.PreferenceHolder
import com.selnedor.rc.custom.ui.RetryDraweeView
import com.selnedor.rc.data.dao.upsert
import com.selnedor.rc.data.model.Comic
import kotlinx.android.synthetic.main.activity_comic_reader.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import server.ApiServer
import java.time.Duration

/** The reader, opened as the bookshelf row opens it (comic id and the volume last read) after the app has booted. */
@RunWith(RobolectricTestRunner::class)
class ReaderTest {
    /**
     * Each test instance starts its own server, and stop() shuts it.
     */
    private val server: ApiServer = AppDriver.startServer()
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stop() = server.stop()

    /**
     * join() makes the worker's write to result visible here before the unchecked cast hands it
     * back as T.
     */
    private fun <T> db(query: () -> T): T {
        var result: Any? = null
        Thread { result = query() }.apply { start(); join() }
        @Suppress("UNCHECKED_CAST") return result as T
    }

    /**
     * The !! fails the test when comic 101 has no row yet.
     */
    private fun shelf() = db { BookshelfDb.getDatabase(app).getBookshelfDao().getComic(101) }!!

    /**
     * Positions with no image detail are dropped, so only pages count, each written as title, page
     * and total, such as 第5話 1/8.
     */
    private fun pages(a: ComicReaderActivity) = (a.readerView.adapter as ReaderImageAdapter).let { adapter ->
        (0 until adapter.itemCount).mapNotNull { adapter.getImageDetail(it) }.map { "${it.chapterTitle} ${it.page}/${it.totalPage}" }
    }

    private fun <T : DialogFragment> dialog(a: ComicReaderActivity, tag: String): T {
        AppDriver.settle { a.supportFragmentManager.findFragmentByTag(tag)?.view != null }
        @Suppress("UNCHECKED_CAST") return a.supportFragmentManager.findFragmentByTag(tag) as T
    }

    /** 第5話 of comic 101 has 8 pages on the stand-in. */
    private fun open(): ComicReaderActivity = reader().get()

    private fun reader(): ActivityController<ComicReaderActivity> {
        PreferenceHolder.putBoolean("UserPerfSet", true)
        AppDriver.startApp().get()
        db { BookshelfDb.getDatabase(app).getBookshelfDao().upsert(Comic(id = 101, title = "星河下的約定")) }
        // The extras carry comic 101 and volume 101005, the same ids the error report later sends.
        val intent = Intent(app, ComicReaderActivity::class.java).putExtra("ComicInfoId", 101L).putExtra("ComicVolumeId", 101005L)
        val controller = AppDriver.launch<ComicReaderActivity>(intent)
        // Every test starts only after the opened chapter's eight pages are in the adapter.
        AppDriver.settle { pages(controller.get()).size == 8 }
        return controller
    }

    @Test
    fun readsTheChosenVolumeThenTheNextAndAddsTheComicToTheBookshelf() {
        val a = open()
        assertEquals(List(8) { "第5話 ${it + 1}/8" }, pages(a))
        val url = (a.readerView.adapter as ReaderImageAdapter).getImageDetail(0)!!.url
        // Page URLs sit beside the API path: an API URL ending in api/ loses that part and gains
        // pages/.
        assertTrue(url.startsWith(server.apiUrl().removeSuffix("api/") + "pages/"))
        // The page is decoded and the view takes its 360x510 shape (Robolectric never shows a window, and Fresco loads only into shown ones).
        (a.window.decorView.parent as ViewRootImpl).dispatchAppVisibility(true)
        val image = a.readerView.getChildAt(0).findViewById<RetryDraweeView>(R.id.readerImageView)
        assertTrue(AppDriver.settle { image.aspectRatio == 360f / 510f })
        // The status line starts with the chapter and the first page, 1/8, followed by more text
        // after the space.
        assertTrue(a.findViewById<TextView>(R.id.readerStatusVolumeString).text.startsWith("第5話 1/8 "))

        // Reaching the last page loads the next chapter after it, so 8 + 6 gives 14 entries.
        a.readerView.scrollToPosition(7)
        AppDriver.settle { pages(a).size == 14 }
        assertEquals(List(6) { "第6話 ${it + 1}/6" }, pages(a).drop(8))

        a.readerAddCollect.performClick()
        // Adding first asks in a dialog tagged addCollect, and its right button confirms.
        val ask = dialog<DialogFragment>(a, "addCollect").requireView()
        assertEquals("是否加入書架", ask.findViewById<TextView>(R.id.dialogMsg).text)
        ask.findViewById<View>(R.id.dialogRightBtn).performClick()
        AppDriver.settle { shelf().inCollect }
        // The saved volume is 101006, the chapter reached by scrolling, not the 101005 the reader
        // opened on.
        assertEquals(101006L, shelf().currentVolId)
        assertEquals("已收藏", a.readerAddCollect.text)

        // Tapped again, it leaves the bookshelf without asking to add it.
        a.readerAddCollect.performClick()
        AppDriver.settle { !shelf().inCollect }
        assertEquals("收藏", a.readerAddCollect.text)
        assertNull(a.supportFragmentManager.findFragmentByTag("addCollect"))
    }

    @Test
    fun pullingDownAtTheTopLoadsThePreviousChapterFromItsFirstPage() {
        val a = open()
        val t = SystemClock.uptimeMillis()
        // Every event shares timestamp t: a down at y 50, ten moves 40 px apart, then an up at
        // 450, a 400 px pull at the top.
        val event = { action: Int, y: Float -> a.ReaderGestureMenu.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100f, y, 0)) }
        event(MotionEvent.ACTION_DOWN, 50f)
        for (i in 1..10) event(MotionEvent.ACTION_MOVE, 50f + 40 * i)
        event(MotionEvent.ACTION_UP, 450f)
        // The previous chapter's seven pages go in front, so 7 + 8 gives 15, starting from its
        // page 1.
        AppDriver.settle { pages(a).size == 15 }
        assertEquals(List(7) { "第4話 ${it + 1}/7" } + List(8) { "第5話 ${it + 1}/8" }, pages(a))
    }

    /** Robolectric's scale detector reports no pinch of its own, so the pinches come through its listener. */
    @Test
    fun pinchingBackToTheFirstScaleAtAnotherPointKeepsThePageDrawn() {
        val a = open()
        val detector = a.readerView.mScaleDetector!!
        // Each call is one whole gesture: it sets the factor and focus on the shadow, then calls
        // onScale and onScaleEnd.
        val pinch = { factor: Float, x: Float ->
            shadowOf(detector).apply { setScaleFactor(factor); setFocusXY(x, 300f) }.listener.run { onScale(detector); onScaleEnd(detector) }
        }
        pinch(2f, 100f)
        // A factor of 2 then 0.5 returns the scale to 1, but around focus x 300 instead of 100.
        // The checks then require scale 1 and finite translations.
        pinch(0.5f, 300f)
        // One second of main-looper time lets any posted work from the pinches run first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(1f, a.readerView.mScaleFactor)
        assertTrue(a.readerView.mTranX.isFinite() && a.readerView.mTranY.isFinite())
    }

    @Test
    fun sortingTheCatalogReversesItsVolumes() {
        val a = open()
        val catalog = a.readerCatalogList.adapter as ComicVolsAdapter
        AppDriver.settle { catalog.vols.size == 24 }
        val shown = catalog.vols.map { it.volume }
        // No settle follows, so the reversal must happen within the click.
        a.readerCatalogSortingWrapper.performClick()
        assertEquals(shown.reversed(), catalog.vols.map { it.volume })
    }

    @Test
    fun reportSendsTheTickedReasonAndShareSendsTheConfigsLink() {
        // The controller is kept so the screen can be recreated with the report dialog open.
        val reader = reader()
        reader.get().readerReportErrorWrapper.performClick()
        dialog<DialogFragment>(reader.get(), "report")
        val a = reader.recreate().get() // turned: the dialog comes back in the new screen
        val report = dialog<DialogFragment>(a, "report").requireView()
        report.findViewById<View>(R.id.reportReason3).performClick()
        report.findViewById<View>(R.id.reportSubmit).performClick()
        // The server records each correction, and comparing the whole list shows exactly one was
        // sent, carrying the launch's comic and volume ids.
        AppDriver.settle { ApiServer.corrections().isNotEmpty() }
        assertEquals("""[{"comic":101,"volume":101005,"content":"內容重複"}]""", ApiServer.corrections().toString())

        a.readerShareBtnWrapper.performClick()
        // A chooser wraps the real share intent in EXTRA_INTENT, which is read below.
        val chooser = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = server.config()
        val base = server.apiUrl().removeSuffix("api/")
        // The expected text is share_title, a space, CRLF and a space, then share_url with {base}
        // replaced by the server root without api/.
        assertEquals(share["share_title"].asString + " \r\n " + share["share_url"].asString.replace("{base}", base),
            chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
    }
}
