/*
 * Shows a list of slides in a ViewPager inflated from a layout, with a row of dot indicators and
 * an optional timed auto-advance. Styled attributes read in init supply the corner radius,
 * timings, auto-play flag and drawables. setImages builds the adapter, and when there is more than
 * one slide it builds the dots and may start the timer. A Timer thread hands each step to the UI
 * thread through a Handler. currentPage is shared between the page listener and the step, and
 * detaching the view stops the timer.
 */
package com.selnedor.rc.custom.ui

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.selnedor.rc.R
import com.selnedor.rc.c.listeners.ItemClickListener
import com.selnedor.rc.comic.list.ImageSliderAdapter
import com.selnedor.rc.data.model.SlideModel
import java.util.Timer
import java.util.TimerTask

class ImageSlider @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
        RelativeLayout(context, attrs, defStyle) {


    /**
     * Stays null until setImages creates it, so calls that go through it do nothing before then.
     */
    private var adapter: ImageSliderAdapter? = null
    private var cornerRadius: Int = 0
    /**
     * Milliseconds between auto steps, as Timer.schedule counts them; startDelay is the wait
     * before the first step.
     */
    private var slideInterval: Long = 0
    private var startDelay: Long = 0
    private var autoPlay: Boolean = false
    private var selectedDotRes: Int = 0
    private var unselectedDotRes: Int = 0
    private var imageErrorRes: Int = 0
    private var imagePlaceholderRes: Int = 0
    /**
     * Set by setImages and used only to detect the last page for wrapping.
     */
    private var pageCount: Int = 0
    /**
     * Only setupDots assigns this, and it runs only for more than one slide; onPageSelected
     * indexes it by pager position.
     */
    private lateinit var dotViews: Array<ImageView>
    private var currentPage: Int = 0

    /**
     * Clears the dot container first so a second setImages does not leave the old dots next to the
     * new ones.
     */
    private fun setupDots(count: Int) {

        findViewById<LinearLayout>(R.id.bannerPagerDots).removeAllViews()

        dotViews = Array(count) { ImageView(context) }
        for (i in 0 until count) {
            dotViews[i].setImageDrawable(ContextCompat.getDrawable(context!!, unselectedDotRes))
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            // setMargins takes raw pixels, so the gap is 8 px on each side whatever the screen
            // density.
            params.setMargins(8, 0, 8, 0)
            findViewById<LinearLayout>(R.id.bannerPagerDots).addView(dotViews[i], params)
        }
        // setImages calls this only with count of 2 or more, so index 0 always exists here.
        dotViews[0].setImageDrawable(ContextCompat.getDrawable(context!!, selectedDotRes))

        findViewById<ViewPager>(R.id.bannerViewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            // Also fires on user swipes, so the next auto step continues from the page the user
            // chose. For example, a swipe to page 2 of 4 makes the next step show 3.
            override fun onPageSelected(position: Int) {
                currentPage = position
                for (i in dotViews.indices) {
                    dotViews[i].setImageDrawable(ContextCompat.getDrawable(context!!, unselectedDotRes))
                }
                dotViews[position].setImageDrawable(ContextCompat.getDrawable(context!!, selectedDotRes))
            }
        })
    }

    private var timer: Timer = Timer()


    init {
        LayoutInflater.from(context).inflate(R.layout.view_image_slider, this, true)


        // defStyle is passed as both the default style attribute and the default style resource.
        val a = context.theme.obtainStyledAttributes(attrs, R.styleable.ImageSlider, defStyle, defStyle)

        cornerRadius = a.getInt(R.styleable.ImageSlider_corner_radius, 0)
        slideInterval = a.getInt(R.styleable.ImageSlider_period, 1000).toLong()
        startDelay = a.getInt(R.styleable.ImageSlider_delay, 1000).toLong()
        autoPlay = a.getBoolean(R.styleable.ImageSlider_auto_cycle, false)

        // Placeholder and error image fall back to the same drawable when the attributes are
        // absent.
        imagePlaceholderRes = a.getResourceId(R.styleable.ImageSlider_placeholder, R.drawable.nullcase)
        imageErrorRes = a.getResourceId(R.styleable.ImageSlider_error_image, R.drawable.nullcase)
        selectedDotRes = a.getResourceId(R.styleable.ImageSlider_selected_dot, R.drawable.default_selected_dot)
        unselectedDotRes = a.getResourceId(R.styleable.ImageSlider_unselected_dot, R.drawable.default_unselected_dot)
        // The TypedArray must not be read after recycle, so every attribute is copied into a field
        // above.
        a.recycle()
    }

    /**
     * Without this the Timer thread keeps posting steps to a view that is no longer shown.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAutoScroll()
    }


    /**
     * Each setImages call creates a new adapter, so the listener must be set after setImages and
     * set again after any later call.
     */
    fun setItemClickListener(itemClickListener: ItemClickListener) {
        adapter?.setItemClickListener(itemClickListener)
    }

    fun setImages(imageList: List<SlideModel>, centerCrop: Boolean = false) {

        adapter = ImageSliderAdapter(context!!, imageList, cornerRadius, imageErrorRes, imagePlaceholderRes, centerCrop)
        findViewById<ViewPager>(R.id.bannerViewPager).adapter = adapter

        pageCount = imageList.size

        // With zero or one slide, no dots are built and auto-play does not start, even when
        // auto_cycle is set.
        if (imageList.size > 1) {
            setupDots(imageList.size)
            if (autoPlay) {
                startAutoScroll()
            }
        }
    }

    /**
     * Public, so callers can start cycling at any interval even when the auto_cycle attribute is
     * false.
     */
    fun startAutoScroll(interval: Long = this.slideInterval) {
        scheduleSlides(interval)
    }

    private fun scheduleSlides(interval: Long) {

        // A no-argument Handler binds to the calling thread's Looper, so this must run on the UI
        // thread for the steps to land there.
        val handler = Handler()
        // Advances the pager one page, wrapping back to the first page after the last
        val task = Runnable {
            // currentPage holds the page shown (onPageSelected keeps it), so each step shows the
            // next one. With 3 pages it shows 0, 1, 2, then wraps to 0.
            if (currentPage == pageCount - 1) {
                // With -1, the pre-increment below gives page 0.
                currentPage = -1
            }
            findViewById<ViewPager>(R.id.bannerViewPager).setCurrentItem(++currentPage, true)

        }
        // A cancelled Timer cannot schedule again, so each start cancels the running one and
        // creates a new one.
        timer.cancel()
        timer = Timer()
        // The first step runs after startDelay ms, then one runs every interval ms.
        timer.schedule(SlideTask(handler, task), startDelay, interval)

    }

    fun stopAutoScroll() {
        timer.cancel()
        // purge removes the cancelled tasks from the queue. Steps already posted to the Handler
        // still run.
        timer.purge()
    }


    // Posts the slide step to the UI thread from the timer thread
    private class SlideTask internal constructor(private val handler: Handler, private val task: Runnable) : TimerTask() {
        override fun run() {
            handler.post(task)
        }
    }


}
