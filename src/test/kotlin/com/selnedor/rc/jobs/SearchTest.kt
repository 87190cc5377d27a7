package com.selnedor.rc.jobs

import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selnedor.rc.AppDriver
import com.selnedor.rc.R
import com.selnedor.rc.activity.ComicInfoStyle1Activity
import com.selnedor.rc.activity.SearchActivity
import com.selnedor.rc.core.PreferenceHolder
import com.selnedor.rc.jobs.ShownTexts.tap
import com.selnedor.rc.jobs.ShownTexts.texts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.ApiServer
import java.util.Timer
import kotlin.concurrent.timerTask

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    private val server: ApiServer = AppDriver.startServer()

    @After
    fun stop() = server.stop()

    /** Scrolls [list] down a screen at a time, as a finger would, until it can go no further. */
    private fun scrollToEnd(list: RecyclerView) {
        // One screen height per step, as a finger would, until no downward scroll is left.
        while (list.canScrollVertically(1)) list.scrollBy(0, list.height)
        // Lets page loads started by the scroll finish.
        AppDriver.settle(300)
    }

    /** Starts the app past the first-run preferences and opens search from the home tab. */
    private fun openSearch(): SearchActivity {
        PreferenceHolder.putBoolean("UserPerfSet", true)
        val main = AppDriver.startApp().get()
        main.findViewById<View>(R.id.portalSearchBtn).performClick()
        // follow launches the activity the click started.
        return AppDriver.follow(main) as SearchActivity
    }

    @Test
    fun keywordRowsFurtherDownShowNoRank() {
        // Twenty more hot keywords, so the grid scrolls and reuses the ranked rows further down.
        (1..20).forEach { server.hotKeywords().add("熱詞$it") }
        val search = openSearch()
        val list = search.findViewById<RecyclerView>(R.id.searchGenericList)
        // 8 keywords plus the 20 added give 28.
        assertTrue(AppDriver.settle { list.adapter!!.itemCount == 28 && list.childCount > 0 })
        scrollToEnd(list)
        // Rows 0 to 2 are the ranked ones. Only rows still bound have a view holder; the rest are
        // dropped.
        val rows = (3 until 28).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<TextView>(R.id.searchTagTxt) }
        // Each later row shows only its keyword, in the main text colour, with no rank.
        assertEquals(rows.map { listOf(it.text.toString()) to search.getColor(R.color.text_main) },
            rows.map { texts(it.parent as View) to it.currentTextColor })
    }

    @Test
    fun keywordsSearchAndPageTheTypedKeyword() {
        // 55 more comics whose title holds 星河, so that keyword has a second page (fifty a page).
        val comics = server.comics()
        (1..55).forEach { i -> comics.add(comics[0].deepCopy().apply { addProperty("id", 900 + i); addProperty("title", "星河外傳$i"); addProperty("author", "外傳"); addProperty("hot", 0) }) }
        val search = openSearch()
        val list = search.findViewById<RecyclerView>(R.id.searchGenericList)
        val input = search.findViewById<EditText>(R.id.searchBarInput)
        val keywords = listOf("1", "星河", "2", "鋼鐵之心", "3", "林若雪", "夜巡者", "學長", "龍脈", "墨川", "劍與玫瑰")
        assertTrue(AppDriver.settle { list.childCount == 8 })
        assertEquals("熱門搜尋", search.findViewById<TextView>(R.id.searchTagTitle).text.toString())
        // The first three keywords come after their rank numbers "1" to "3".
        assertEquals(keywords, texts(list))
        search.findViewById<View>(R.id.searchTagRefresh).performClick()
        // Refresh empties the list at once, then reloads the same keywords.
        assertEquals(0, list.adapter!!.itemCount)
        assertTrue(AppDriver.settle { list.childCount == 8 })
        assertEquals(keywords, texts(list))

        // A typed keyword sent from the keyboard: the first fifty, hottest first, the keyword highlighted.
        input.setText("星河")
        input.onEditorAction(EditorInfo.IME_ACTION_SEND)
        // The first page holds fifty results.
        assertTrue(AppDriver.settle { list.adapter!!.itemCount == 50 })
        // The added comics all have hot 0, so the original one comes first.
        assertEquals(listOf("星河下的約定", "林若雪", "更新到:第24話", "戀愛", "校園"), texts(list.getChildAt(0)))
        val title = list.getChildAt(0).findViewById<TextView>(R.id.searchResultTitle).text as Spanned
        // One highlight over characters 0 to 2, the two characters of 星河.
        assertEquals(listOf(0 to 2), title.getSpans(0, title.length, ForegroundColorSpan::class.java).map { title.getSpanStart(it) to title.getSpanEnd(it) })
        // The end of the list fetches the second page of the same keyword, then an empty third page.
        scrollToEnd(list)
        // 55 added plus the original make 56 matches: 50 on page one, 6 on page two. ">=" allows
        // the footer to be in already.
        assertTrue(AppDriver.settle { list.adapter!!.itemCount >= 56 })
        scrollToEnd(list)
        // 56 results plus the end footer.
        assertTrue(AppDriver.settle { list.adapter!!.itemCount == 57 })
        scrollToEnd(list)
        assertEquals("沒有更多結果了", texts(list).last())
        // Fifty more on the server: scrolled back to the end, the third page's six go in before that footer.
        (56..105).forEach { i -> comics.add(comics[0].deepCopy().apply { addProperty("id", 900 + i); addProperty("title", "星河外傳$i"); addProperty("author", "外傳"); addProperty("hot", 0) }) }
        // Three screens back up, so scrolling down again reaches the end and asks for the next
        // page.
        list.scrollBy(0, -3 * list.height)
        scrollToEnd(list)
        // 106 matches: page three holds 101 to 106, so 56 + 6 + the footer = 63.
        assertTrue(AppDriver.settle { list.adapter!!.itemCount == 63 })
        scrollToEnd(list)
        assertEquals("沒有更多結果了", texts(list).last())

        // A keyword that matches nothing shows only that footer.
        input.setText("不存在的漫畫")
        input.onEditorAction(EditorInfo.IME_ACTION_SEND)
        // Only the footer.
        assertTrue(AppDriver.settle { list.adapter!!.itemCount == 1 })
        assertEquals(listOf("沒有更多結果了"), texts(list))

        // Clear returns to the keywords; a tapped keyword is searched; a result opens its comic.
        search.findViewById<View>(R.id.searchBarInputBtn).performClick()
        assertEquals("", input.text.toString())
        assertTrue(AppDriver.settle { list.childCount == 8 })
        tap(list, "林若雪")
        assertEquals("林若雪", input.text.toString())
        // Two results plus the footer.
        assertTrue(AppDriver.settle { list.adapter!!.itemCount >= 3 })
        assertEquals(listOf("星河下的約定", "畢業那年夏天"), (0..1).map { texts(list.getChildAt(it)).first() })
        tap(list, "星河下的約定")
        val info = shadowOf(search).nextStartedActivity
        assertEquals(ComicInfoStyle1Activity::class.java.name, info.component!!.className)
        assertEquals(101L, info.getLongExtra("ComicInfoId", 0))
        search.findViewById<View>(R.id.searchBarCancel).performClick()
        assertTrue(search.isFinishing)
    }

    @Test
    fun resultsWhoseTitlesGrowWhenDecomposedShow() {
        // Decomposed, the voiced marks of ガ and ダ and the jamo of each Hangul syllable make the
        // matched copy of these titles longer than the titles, and "00" ends both copies.
        val comics = server.comics()
        // Ids 950 and 951, hot 0 so they sort after the hotter comics.
        listOf("ガンダム 00", "나 혼자만 레벨업 00").forEachIndexed { i, title -> comics.add(comics[0].deepCopy().apply { addProperty("id", 950 + i); addProperty("title", title); addProperty("hot", 0) }) }
        val search = openSearch()
        val list = search.findViewById<RecyclerView>(R.id.searchGenericList)
        val input = search.findViewById<EditText>(R.id.searchBarInput)
        assertTrue(AppDriver.settle { list.childCount == 8 })
        // A binding that never ends is stopped after twenty seconds, so the case fails instead of hanging.
        val screen = Thread.currentThread()
        // Timer(true) runs on a daemon thread, so it never keeps the JVM alive. Thread.stop throws
        // in the test thread and ends the wait.
        val watchdog = Timer(true).apply { schedule(timerTask { @Suppress("DEPRECATION") screen.stop() }, 20_000) }
        try {
            input.setText("00")
            input.onEditorAction(EditorInfo.IME_ACTION_SEND)
            // Both results must be counted and bound to rows.
            assertTrue(AppDriver.settle { list.adapter!!.itemCount == 2 && list.childCount == 2 })
        } finally {
            // Cancelled in every case, so the timer never stops the thread after this block.
            watchdog.cancel()
        }
        assertEquals(listOf("ガンダム 00", "나 혼자만 레벨업 00"), (0..1).map { texts(list.getChildAt(it)).first() })
    }
}
