/*
 * Exercises the app's custom widgets and the third-party views it embeds, each built directly on a
 * themed context over a plain Application rather than inside an activity. Shared helpers build a
 * ViewPager with text pages, replay a four-event touch drag, and force an exact 600 by 800 px
 * layout. Each test drives one widget through its public calls or touch events and checks what it
 * reports back through listeners, sizes or its paired views.
 */
package com.selnedor.rc.custom.ui

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.biao.pulltorefresh.OnRefreshListener
import com.biao.pulltorefresh.PtrLayout
import com.selnedor.rc.R
import com.selnedor.rc.core.GlideRequestBuilder
import com.selnedor.rc.core.GlideUtils
import com.selnedor.rc.custom.ui.tags.TagView
import com.selnedor.rc.data.model.SlideModel
import com.warkiz.widget.IndicatorSeekBar
import com.warkiz.widget.OnSeekChangeListener
import com.warkiz.widget.SeekParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class WidgetsTest {
    /**
     * Wraps the application in AppTheme, so views built here resolve the app's theme attributes.
     */
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)

    /**
     * Each page is a bare TextView; isViewFromObject compares identity because instantiateItem
     * returns the added view itself as the page key.
     */
    private fun pager(titles: List<String>) = ViewPager(context).apply {
        adapter = object : PagerAdapter() {
            override fun getCount() = titles.size
            override fun getPageTitle(position: Int) = titles[position]
            override fun isViewFromObject(view: View, obj: Any) = view === obj
            override fun instantiateItem(container: ViewGroup, position: Int) = TextView(context).also { container.addView(it) }
            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
        }
    }

    private fun drag(view: View, dx: Float, dy: Float) {
        val t = SystemClock.uptimeMillis()
        // Down at (50,50), a move to 20% and then 100% of (dx,dy), and up at the end, 16 ms apart
        // from one down time; with dy=400 the finger passes y=130 and ends at y=450.
        listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 0.2f, MotionEvent.ACTION_MOVE to 1f, MotionEvent.ACTION_UP to 1f)
            .forEachIndexed { i, (action, f) ->
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, action, 50 + dx * f, 50 + dy * f, 0))
            }
    }

    private fun layout(view: View) {
        // Widgets that size their text or children while measuring and laying out need this pass
        // before their state is read.
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 600, 800)
    }

    private fun tabText(tabs: RcTabLayout, i: Int): TextView {
        // The tab strip is the layout's first child and its children are the tab views; the label
        // is whichever child of the tab is a TextView.
        val tab = ((tabs.getChildAt(0) as ViewGroup).getChildAt(i) as ViewGroup)
        return (0 until tab.childCount).map { tab.getChildAt(it) }.first { it is TextView } as TextView
    }

    @Test
    fun tabBarFollowsItsViewPager() {
        val pager = pager(listOf("精選", "專題", "分類"))
        val tabs = RcTabLayout(context)
        tabs.setupWithViewPager(pager)
        assertEquals(3, tabs.tabCount)
        // Tab titles come from the adapter's page titles.
        assertEquals("專題", tabs.getTabAt(1)!!.getText())
        layout(tabs)
        pager.currentItem = 2
        assertEquals(2, tabs.selectedTabPosition)
        // Laid out again after the page change, so the text sizes are read after the selection
        // takes effect.
        layout(tabs)
        val sizes = (0..2).map { tabText(tabs, it).textSize }
        // The selected third tab's text must be larger while the other two stay equal.
        assertTrue(sizes[2] > sizes[0] && sizes[0] == sizes[1])
        // Selecting a tab moves the pager back, so the link runs both ways.
        tabs.getTabAt(0)!!.select()
        assertEquals(0, pager.currentItem)
    }

    @Test
    fun bannerSliderPagesThroughItsSlidesAndReportsTaps() {
        val slider = ImageSlider(context)
        val slides = List(3) { SlideModel(R.drawable.nullcase) }
        slider.setImages(slides)
        val pager = slider.findViewById<ViewPager>(R.id.bannerViewPager)
        assertEquals(3, pager.adapter!!.count)
        var tapped = -1
        slider.setItemClickListener(object : com.selnedor.rc.c.listeners.ItemClickListener {
            override fun onItemClick(position: Int) { tapped = position }
        })
        // The starting page is recorded first, so the expected order begins with 0 before any page
        // change.
        val seen = mutableListOf(pager.currentItem)
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) { seen.add(position) }
        })
        slider.startAutoScroll(50)
        slider.startAutoScroll(50) // started again, as a rebound banner's setImages does
        val end = System.currentTimeMillis() + 10_000
        // Polls for up to 10 s, idling the main looper every 10 ms so posted scroll steps run,
        // until four pages are seen.
        while (seen.size < 4 && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        slider.stopAutoScroll()
        assertEquals(listOf(0, 1, 2, 0), seen.take(4))
        // The wait and idle let any step already posted before stopping run before the count is
        // taken.
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idle()
        val stopped = seen.size
        // Thirty rounds of 10 ms, longer than the 50 ms interval, must add no page once stopped.
        repeat(30) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() }
        assertEquals(stopped, seen.size)
        // The page is instantiated into a throwaway FrameLayout only to get its view for the
        // click.
        val page = pager.adapter!!.instantiateItem(FrameLayout(context), 1) as ViewGroup
        page.getChildAt(0).performClick()
        assertEquals(1, tapped)
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun autoResizeTextGrowsUpToItsSizeInSp() {
        val view = AutoResizeTextView(context)
        view.setTextSize(30f) // 60 px at xhdpi
        view.text = "ab"
        layout(view)
        // textSize reads in px, so this only requires the laid-out size of the two characters in a
        // 600 px box to exceed 30 px.
        assertTrue(view.textSize > 30f)
    }

    @Test
    fun tagViewMeasuresItsPadding() {
        // The Tags style is passed as the style attribute, so the view takes its tag styling from
        // it.
        val tags = TagView(context, Robolectric.buildAttributeSet().setStyleAttribute("@style/Tags").build())
        tags.setPadding(10, 10, 10, 10)
        tags.addTag("戀愛", "戀愛")
        tags.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        tags.layout(0, 0, tags.measuredWidth, tags.measuredHeight)
        assertEquals(600, tags.measuredWidth)
        // At exact width 600 and unspecified height, the view must keep the width and be tall
        // enough for the first tag's bottom plus the 10 px bottom padding.
        assertTrue(tags.measuredHeight >= tags.getChildAt(0).bottom + 10)
    }

    @Test
    fun readerPullLayoutRefreshesOnAPullPastItsStart() {
        val layout = CustomSwipeRefreshLayout(context)
        val list = RecyclerView(context)
        layout.addView(list, FrameLayout.LayoutParams(-1, -1))
        // Horizontal mode is set, yet the pulls below are vertical drags along y.
        layout.setHorizontalMode(true)
        layout(layout)
        var refreshes = 0
        layout.setOnRefreshListener(object : CustomSwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() { refreshes++ }
        })
        // A 40 px pull stays below the refresh point; the 400 px pull passes it, fires one refresh
        // and shifts the list down, and stopRefreshing must return it to 0.
        drag(layout, 0f, 40f)
        assertEquals(0, refreshes)
        drag(layout, 0f, 400f)
        assertEquals(1, refreshes)
        assertTrue(list.translationY > 0)
        layout.stopRefreshing()
        assertEquals(0f, list.translationY)
    }

    @Test
    fun listPullLayoutRefreshesUntilCompleted() {
        val layout = PtrLayout(context)
        layout.addView(RecyclerView(context), FrameLayout.LayoutParams(-1, -1))
        layout.setHeaderView(TextView(context))
        layout(layout)
        var refreshes = 0
        layout.setOnPullDownRefreshListener(object : OnRefreshListener {
            override fun onRefresh() { refreshes++ }
        })
        // A 400 px pull fires one refresh and leaves the layout refreshing until onRefreshComplete
        // clears the state.
        drag(layout, 0f, 400f)
        assertEquals(1, refreshes)
        assertTrue(layout.isRefreshing())
        layout.onRefreshComplete()
        assertTrue(!layout.isRefreshing())
    }

    @Test
    fun seekBarReportsProgressWithinItsRange() {
        val bar = IndicatorSeekBar(context)
        val seen = mutableListOf<Int>()
        bar.setOnSeekChangeListener(object : OnSeekChangeListener {
            override fun onSeeking(seekParams: SeekParams?) { seen.add(seekParams!!.progress) }
            override fun onStartTrackingTouch(seekBar: IndicatorSeekBar?) {}
            override fun onStopTrackingTouch(seekBar: IndicatorSeekBar?) {}
        })
        // max is set before min; the range becomes 1 to 20.
        bar.max = 20f
        bar.min = 1f
        bar.setProgress(5f)
        bar.setProgress(bar.progress + 1f)
        bar.setProgress(99f)
        // Each setProgress notifies onSeeking once: 5 and 6 pass through, and 99 is clamped to the
        // max of 20.
        assertEquals(listOf(5, 6, 20), seen)
    }

    @Test
    fun glideHandsOutTheAppsRequestManager() {
        // Typed as Any so the is-check below runs at runtime on what GlideUtils.with actually
        // built.
        val request: Any = GlideUtils.with(context).load(R.drawable.nullcase)
        assertTrue(request is GlideRequestBuilder<*>)
    }
}
