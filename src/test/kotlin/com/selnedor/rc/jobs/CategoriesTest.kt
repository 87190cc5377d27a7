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
import com.selnedor.rc.activity.CategoryListActivity
import com.selnedor.rc.activity.ComicInfoStyle1Activity
import com.selnedor.rc.activity.SearchActivity
import com.selnedor.rc.core.PreferenceHolder
import com.selnedor.rc.home.CategoryDetailFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.ApiServer
import com.selnedor.rc.jobs.ShownTexts.tap
import com.selnedor.rc.jobs.ShownTexts.texts

/** Reads and taps what a screen shows, as a person would (shared by the category and search tests). */
internal object ShownTexts {
    /** Texts shown under [view], in layout order. */
    fun texts(view: View): List<String> = when {
        // A hidden view yields nothing, nor do any of its children.
        !view.isShown -> emptyList()
        // Blank texts are dropped, so empty labels do not shift the order.
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Taps the shown text [text] under [root] (its nearest clickable view). */
    fun tap(root: View, text: String) {
        // Depth-first search in child order: the first shown TextView with exactly this text wins.
        fun find(v: View): View? = if (v is TextView && v.isShown && v.text.toString() == text) v
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        var v: View = find(root) ?: error("no \"$text\" in ${texts(root)}")
        // This climbs to the nearest clickable ancestor and assumes one exists below the window's
        // root.
        while (!v.isClickable) v = v.parent as View
        v.performClick()
    }
}

@RunWith(RobolectricTestRunner::class)
class CategoriesTest {
    /**
     * Each test instance gets its own server, stopped after every test.
     */
    private val server: ApiServer = AppDriver.startServer()

    @After
    fun stop() = server.stop()

    /** Drags [ptr] down by 300px as a finger would, which starts its refresh. */
    private fun pull(ptr: PtrLayout) {
        // All events share one down time, so the layout reads them as one gesture.
        val t = SystemClock.uptimeMillis()
        fun send(action: Int, y: Float) = ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 50f, y, 0))
        send(MotionEvent.ACTION_DOWN, 10f)
        // Ten moves of 30px, from 40 to 310, take the finger 300px below the 10px down point.
        for (y in 40..310 step 30) send(MotionEvent.ACTION_MOVE, y.toFloat())
        send(MotionEvent.ACTION_UP, 310f)
    }

    private fun pullAndSettle(ptr: PtrLayout) {
        pull(ptr)
        // Release past the threshold starts the refresh, and the settle waits for it to end.
        assertTrue(ptr.isRefreshing())
        assertTrue(AppDriver.settle { !ptr.isRefreshing() })
    }

    @Test
    fun categoryTabOpensACategoryWhoseTabsPageItsComics() {
        PreferenceHolder.putBoolean("UserPerfSet", true)
        val main = AppDriver.startApp().get()
        main.findViewById<View>(R.id.navDrawerCategory).performClick()
        // The settle result is not asserted here; the next assertion checks the six texts.
        AppDriver.settle { main.findViewById<RecyclerView>(R.id.cateList)?.childCount == 6 }
        val grid = main.findViewById<RecyclerView>(R.id.cateList)
        assertEquals(listOf("戀愛", "熱血", "校園", "恐怖", "耽美", "成人"), texts(grid))
        pullAndSettle(main.findViewById(R.id.cateRefreshLayout))
        // A refresh replaces the six categories rather than appending to them.
        assertEquals(6, grid.adapter!!.itemCount)
        main.findViewById<View>(R.id.cateSearchBtn).performClick()
        assertEquals(SearchActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        tap(grid, "戀愛")
        val screen = AppDriver.followed(main)!!
        var cate = screen.get() as CategoryListActivity
        assertEquals(1L, cate.intent.getLongExtra("CateID", 0))
        assertEquals(listOf("戀愛", "熱門", "更新", "完結"), texts(cate.window.decorView).take(4))
        // Only the shown tab's fragment is resumed, so this picks the visible page even though its
        // neighbours exist.
        fun page() = cate.supportFragmentManager.fragments.first { it is CategoryDetailFragment && it.isResumed }.requireView()
        fun list() = page().findViewById<RecyclerView>(R.id.cateDetailList)
        // Status lines starting with 更新到 are dropped, leaving only titles.
        fun titles() = texts(list()).filter { !it.startsWith("更新到") }
        // Hot: all eleven 戀愛 comics, hottest first, and the loading footer that this first page adds.
        assertTrue(AppDriver.settle { list().adapter!!.itemCount == 12 })
        assertEquals(listOf("星河下的約定", "午夜的秘密", "劍與玫瑰"), titles().take(3))
        val inserted = AppDriver.insertions(list().adapter!!) // where the list is told each row went in
        pullAndSettle(page().findViewById(R.id.cateListRefreshLayout))
        assertEquals(listOf("星河下的約定", "午夜的秘密", "劍與玫瑰"), titles().take(3))
        // A hundred comics more on the server: scrolled down, the list asks for its second page, whose fifty rows go
        // in before the loading footer, which stays last.
        assertTrue(AppDriver.settle { list().adapter!!.itemCount == 12 })
        val comics = server.comics()
        (1..100).forEach { i -> comics.add(comics[0].deepCopy().apply { addProperty("id", 900 + i); addProperty("title", "新戀愛$i"); addProperty("category", "戀愛"); addProperty("hot", 0) }) }
        // Scrolling to the end makes the list ask for its second page.
        while (list().canScrollVertically(1)) list().scrollBy(0, list().height)
        // 62 = eleven comics + fifty more + the footer.
        assertTrue(AppDriver.settle { list().adapter!!.itemCount == 62 })
        // The first page goes in at 0..11. Each of the fifty then goes in at the footer's place,
        // 11..60, pushing the footer down.
        assertEquals((0..11) + (11..60), inserted)
        // Type 0 is a comic row and type 1 is the footer, which is always last.
        assertEquals(List(61) { 0 } + 1, (0 until 62).map { list().adapter!!.getItemViewType(it) })
        // The added comics are removed so the other tabs page only the original comics.
        comics.removeAll { it["id"].asLong > 900 }
        // Finished: only the finished ones, latest update first (too few to reach the load-more row), and the footer.
        tap(cate.findViewById(R.id.cateListTabs), "完結")
        // 5 = four finished comics + the footer.
        assertTrue(AppDriver.settle { list().adapter!!.itemCount == 5 })
        assertEquals(listOf(0, 0, 0, 0, 1), (0 until 5).map { list().adapter!!.getItemViewType(it) })
        assertEquals(listOf("劍與玫瑰", "深夜食堂的她", "畢業那年夏天", "白色信箋"), titles().take(4))
        // Updated: only the running ones.
        tap(cate.findViewById(R.id.cateListTabs), "更新")
        assertTrue(AppDriver.settle { list().adapter!!.itemCount == 8 })
        // Recreated (turned), each tab still pages its own category and type.
        cate = screen.recreate().get() as CategoryListActivity
        assertTrue(AppDriver.settle { list().adapter!!.itemCount == 8 && titles().contains("星河下的約定") })
        tap(list(), "星河下的約定")
        val info = shadowOf(cate).nextStartedActivity
        assertEquals(ComicInfoStyle1Activity::class.java.name, info.component!!.className)
        assertEquals(101L, info.getLongExtra("ComicInfoId", 0))
        cate.findViewById<View>(R.id.cateListBackBtn).performClick()
        // The back button finishes the category screen.
        assertTrue(cate.isFinishing)
    }
}
