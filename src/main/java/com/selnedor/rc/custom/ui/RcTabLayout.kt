/*
 * Implements a horizontally scrolling row of selectable tabs with a rounded, sliding indicator,
 * optionally driven by a ViewPager. Each Tab object comes from a pool shared by every layout and
 * owns a TabView. All TabViews sit inside a single SlidingTabStrip child; the strip draws the
 * indicator and the outer scroll view keeps the selected tab in view. Selection goes through
 * selectTab, which moves the indicator and scroll, marks the matching TabView selected and
 * notifies listeners from last to first. A ViewPager link adds a page listener that feeds scroll
 * offsets into setScrollPosition, and a tab listener that sets the pager's current item; adapter
 * changes rebuild every tab through populateFromPagerAdapter.
 */
package com.selnedor.rc.custom.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.database.DataSetObserver
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Layout
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.SoundEffectConstants
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.LayoutRes
import androidx.appcompat.app.ActionBar
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.TooltipCompat
import androidx.core.util.Pools
import androidx.core.view.PointerIconCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.TextViewCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.selnedor.rc.util.DensityUtil
import com.google.android.material.R

import java.lang.ref.WeakReference

import kotlin.math.roundToInt

/**
 * TabLayout
 * 布局 xml 中使用 <com.selnedor.rc.custom.ui.RcTabLayout>，支持的属性例如：
 * app:tabIndicatorHeight="4dp" //高度
 * app:tabSelectedTextColor="#ADCDFF" //字体颜色
 * app:tabTextColor="#666666"
 * app:tabMode="fixed"
 * app:tabGravity="fill"
 * app:tabPaddingStart="20dp"
 * app:tabPaddingEnd="20dp"
 * app:tabTextAppearance="@style/TabCustomTextAppearance"
 * app:tabSelectedTextSize / app:tabUnSelectedTextSize 分别设置选中与未选中状态下的字体大小
 */
@ViewPager.DecorView
class RcTabLayout : HorizontalScrollView {

    /**
     * Every constructor goes through initView, so the strip child and the attribute-derived fields
     * exist before any tab is added.
     */
    constructor(context: Context) : super(context) {
        initView(null, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(attrs, defStyleAttr)
    }


    /**
     * Created on the first pager link and reused on later links; reset() clears its remembered
     * scroll states each time it is attached.
     */
    private var mPageChangeListener: TabLayoutOnPageChangeListener? = null
    /**
     * Reused across links; its autoRefresh flag is refreshed on every link so later adapter swaps
     * use the latest setting.
     */
    private var mAdapterChangeListener: AdapterChangeListener? = null
    /**
     * True only when the link was made implicitly because the parent is a ViewPager;
     * onDetachedFromWindow undoes only such links.
     */
    private var mSetupViewPager = false
    /**
     * Recycles TabViews released by removeTabViewAt; acquire returns null when the pool is empty,
     * and createTabView then builds a new view.
     */
    private val mTabViewPool = Pools.SimplePool<TabView>(
        12
    )
    /**
     * Tabs in display order; each tab's position must equal its index here, which configureTab
     * restores after every insert.
     */
    private val mTabs = ArrayList<Tab>()
    /**
     * Null when nothing is selected, for example right after removeAllTabs; selectedTabPosition
     * then reports -1.
     */
    private var mSelectedTab: Tab? = null
    private lateinit var mTabStrip: SlidingTabStrip


    /**
     * Tab paddings in pixels, copied into each TabView only when it is constructed, so later
     * changes do not reach existing or pooled views.
     */
    internal var mTabPaddingStart = 0
    internal var mTabPaddingTop = 0
    internal var mTabPaddingEnd = 0
    internal var mTabPaddingBottom = 0
    internal var mTabTextAppearance = 0
    internal var mTabTextColors: ColorStateList? = null
    /**
     * Pixel sizes that TabView.onMeasure applies to unselected and selected text; initView
     * overwrites both from the RcTabLayout attributes, using 16 and 22 dp as defaults.
     */
    internal var mTabUnSelectedTextSize: Float = DensityUtil.dpToPx(16).toFloat()
    internal var mTabSelectedTextSize: Float = DensityUtil.dpToPx(22).toFloat()
    /**
     * Replaces the text size in TabView.onMeasure when the label wraps to more than one line and
     * no icon is visible.
     */
    internal var mTabTextMultiLineSize = 0f
    /**
     * Background drawable resource for every TabView; 0 means no background is set.
     */
    internal var mTabBackgroundResId = 0
    /**
     * Recomputed in onMeasure whenever the width is bounded and read by TabView.onMeasure to cap
     * each tab's width.
     */
    internal var tabMaxWidth = Int.MAX_VALUE
    /**
     * UNSET (-1) when the attribute is absent; tabMinWidth then falls back to the mode default and
     * onMeasure derives the max width from the available space.
     */
    private var mRequestedTabMinWidth = 0
    private var mRequestedTabMaxWidth = 0
    /**
     * Start inset for the strip, used only in scrollable mode and reduced by the tab start padding
     * in applyModeAndGravity.
     */
    private var mContentInsetStart = 0
    private var mScrollableTabMinWidth = 0
    /**
     * Compared against GRAVITY_FILL and GRAVITY_CENTER; the strip's onMeasure may switch it to
     * fill on its own when centered tabs do not fit.
     */
    internal var mTabGravity = 0
    internal var mMode = 0
    /**
     * The one listener managed by setOnTabSelectedListener; it is also stored in
     * mSelectedListeners, which is the list dispatch walks.
     */
    private var mSelectedListener: OnTabSelectedListener? = null
    private val mSelectedListeners = ArrayList<OnTabSelectedListener>()
    /**
     * The listener that pushes tab selections into the linked ViewPager, kept separately so
     * relinking removes exactly this one.
     */
    private var mCurrentVpSelectedListener: OnTabSelectedListener? = null
    /**
     * Animates scrollX between tabs; built by ensureScrollAnimator and cancelled by
     * setScrollPosition so drag-driven scrolling takes over.
     */
    private var mScrollAnimator: ValueAnimator? = null
    internal var mViewPager: ViewPager? = null
    private var mPagerAdapter: PagerAdapter? = null
    /**
     * Registered only when autoRefresh is requested; the same observer is reused across adapters
     * and unregistered from the old one in setPagerAdapter.
     */
    private var mPagerAdapterObserver: DataSetObserver? = null

    /**
     * Returns 72 as soon as any tab has both an icon and non-empty text, otherwise 48, including
     * when there are no tabs; the value is in dp and onMeasure converts it.
     */
    private val defaultHeight: Int
        get() {
            val tabCount = mTabs.size
            var i = 0
            while (i < tabCount) {
                val tab = mTabs[i]
                if (tab.getIcon() != null && !TextUtils.isEmpty(tab.getText())) {
                    return TAB_HEIGHT_WITH_TEXT
                }
                i++
            }
            return TAB_HEIGHT_ICON_ONLY
        }

    /**
     * Fractional indicator position, e.g. selected index 2 with offset 0.4 reads as 2.4.
     */
    private val scrollPosition: Float
        get() {
            return mTabStrip.positionWithOffset
        }

    /**
     * An explicit tabMinWidth wins; otherwise scrollable tabs get the design library's scrollable
     * minimum and fixed tabs get 0, since fixed tabs are sized by weight or by the strip's
     * centering pass.
     */
    private val tabMinWidth: Int
        get() {
            if (mRequestedTabMinWidth != UNSET) return mRequestedTabMinWidth
            return if (mMode == MODE_SCROLLABLE) mScrollableTabMinWidth else 0
        }

    /**
     * How far the strip extends past the visible area, e.g. a 1500 px strip in a 1080 px view
     * without padding gives 420; a strip narrower than the view gives 0.
     */
    private val tabScrollRange: Int
        get() = Math.max(
            0,
            mTabStrip.width - width - paddingLeft - paddingRight
        )


    /**
     * Order matters: the strip must exist before the indicator setters run, and
     * applyModeAndGravity runs last because it reads the mode, gravity and paddings parsed here.
     */
    private fun initView(attrs: AttributeSet?, defStyleAttr: Int) {
        ThemeUtils.checkAppCompatTheme(context)

        isHorizontalScrollBarEnabled = false

        mTabStrip = SlidingTabStrip(context)
        // Uses super.addView because this class's addView overloads turn children into tabs; the
        // strip is the only direct child, which onMeasure relies on.
        super.addView(
            mTabStrip,
            0,
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT)
        )

        // Two attribute sets are read: the material TabLayout styleable with its default style,
        // and the RcTabLayout styleable for the two text sizes; both are recycled once parsing is
        // done.
        val array: TypedArray =
            context.obtainStyledAttributes(attrs, R.styleable.TabLayout, defStyleAttr, R.style.Widget_Design_TabLayout)
        val textSizeArray: TypedArray = context.obtainStyledAttributes(attrs, com.selnedor.rc.R.styleable.RcTabLayout, defStyleAttr, 0)
        mTabStrip.setSelectedIndicatorHeightInternal(array.getDimensionPixelSize(
            R.styleable.TabLayout_tabIndicatorHeight,
            0
        ))
        mTabStrip.setSelectedIndicatorColorInternal(array.getColor(
            R.styleable.TabLayout_tabIndicatorColor,
            0
        ))

        // tabPadding seeds all four sides, then each side-specific attribute overrides its own
        // side, e.g. tabPadding 12dp with tabPaddingStart 20dp gives 20dp start and 12dp
        // elsewhere.
        mTabPaddingBottom = array.getDimensionPixelSize(R.styleable.TabLayout_tabPadding, 0)
        mTabPaddingEnd = mTabPaddingBottom
        mTabPaddingTop = mTabPaddingEnd
        mTabPaddingStart = mTabPaddingTop

        mTabPaddingStart = array.getDimensionPixelSize(
            R.styleable.TabLayout_tabPaddingStart,
            mTabPaddingStart
        )
        mTabPaddingTop = array.getDimensionPixelSize(R.styleable.TabLayout_tabPaddingTop, mTabPaddingTop)
        mTabPaddingEnd = array.getDimensionPixelSize(R.styleable.TabLayout_tabPaddingEnd, mTabPaddingEnd)
        mTabPaddingBottom = array.getDimensionPixelSize(R.styleable.TabLayout_tabPaddingBottom, mTabPaddingBottom)

        // Falls back to the design library's tab text appearance; its textColor becomes the base
        // color list unless tabTextColor replaces it below.
        mTabTextAppearance = array.getResourceId(
            R.styleable.TabLayout_tabTextAppearance,
            R.style.TextAppearance_Design_Tab
        )

        // The try/finally recycles the appearance array even if reading the sizes or the color
        // list throws.
        val textAppearance =
            context.obtainStyledAttributes(
                mTabTextAppearance,
                R.styleable.TextAppearance
            )
        try {

            // Sizes are read as whole pixels and stored as floats because TabView.onMeasure
            // compares them with TextView.textSize.
            mTabSelectedTextSize = textSizeArray.getDimensionPixelSize(
                com.selnedor.rc.R.styleable.RcTabLayout_tabSelectedTextSize,
                DensityUtil.dpToPx(22).toInt()
            ).toFloat()
            mTabUnSelectedTextSize = textSizeArray.getDimensionPixelSize(
                com.selnedor.rc.R.styleable.RcTabLayout_tabUnSelectedTextSize,
                DensityUtil.dpToPx(
                    16
                ).toInt()
            ).toFloat()

            mTabTextColors = textAppearance.getColorStateList(R.styleable.TextAppearance_android_textColor)
        } finally {
            textAppearance.recycle()
        }

        // Color precedence: the text appearance's color, replaced by tabTextColor when present,
        // and then tabSelectedTextColor builds a two-state list whose default color is the one
        // resolved so far.
        if (array.hasValue(R.styleable.TabLayout_tabTextColor)) {
            mTabTextColors = array.getColorStateList(R.styleable.TabLayout_tabTextColor)
        }

        if (array.hasValue(R.styleable.TabLayout_tabSelectedTextColor)) {
            // If we have an explicit select text color, use that
            val tabSelectedTextColor = array.getColor(
                R.styleable.TabLayout_tabSelectedTextColor,
                0
            )
            mTabTextColors =
                createTabTextColorStateList(mTabTextColors!!.defaultColor, tabSelectedTextColor)
        }

        // UNSET marks absent min and max widths so the getters and onMeasure can tell them apart
        // from a real 0.
        mRequestedTabMinWidth = array.getDimensionPixelSize(R.styleable.TabLayout_tabMinWidth, UNSET)
        mRequestedTabMaxWidth = array.getDimensionPixelSize(R.styleable.TabLayout_tabMaxWidth, UNSET)
        mTabBackgroundResId = array.getResourceId(
            R.styleable.TabLayout_tabBackground,
            0
        )
        mContentInsetStart = array.getDimensionPixelSize(R.styleable.TabLayout_tabContentStart, 0)
        // Without attributes the layout starts in fixed mode with fill gravity.
        mMode = array.getInt(R.styleable.TabLayout_tabMode, MODE_FIXED)
        mTabGravity = array.getInt(R.styleable.TabLayout_tabGravity, GRAVITY_FILL)

        array.recycle()
        textSizeArray.recycle()

        val res = resources

        // The multi-line text size and the scrollable minimum width come from the design library's
        // dimensions, not from attributes.
        mTabTextMultiLineSize = res.getDimensionPixelSize(R.dimen.design_tab_text_size_2line).toFloat()
        mScrollableTabMinWidth = res.getDimensionPixelSize(R.dimen.design_tab_scrollable_min_width)

        applyModeAndGravity()
    }


    /**
     * Reapplies everything that depends on mode and gravity: the strip inset, the strip gravity,
     * and each tab's minimum width and layout params. Scrollable example: tabContentStart 56 px
     * with tabPaddingStart 20 px gives a 36 px inset, and a larger padding clamps it to 0. Fixed
     * mode resets the inset to 0 and centers the strip.
     */
    private fun applyModeAndGravity() {
        var paddingStart = 0
        if (mMode == MODE_SCROLLABLE) {
            // If we're scrollable, inset using padding
            paddingStart = Math.max(0, mContentInsetStart - mTabPaddingStart)
        }
        ViewCompat.setPaddingRelative(
            mTabStrip, paddingStart, 0, 0, 0
        )

        when (mMode) {
            MODE_FIXED -> mTabStrip.gravity = Gravity.CENTER_HORIZONTAL
            MODE_SCROLLABLE -> mTabStrip.gravity = Gravity.START
        }

        // true makes each tab request layout so the new widths and weights take effect.
        updateTabViews(true)
    }

    /**
     * Each tab view gets a fresh params object matching the current mode and gravity, with height
     * filling the strip.
     */
    private fun newTabLayoutParams(): LinearLayout.LayoutParams {
        val lp =
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
        updateTabLayoutParams(lp)
        return lp
    }

    /**
     * Builds the animator and its update listener once; later calls reuse it, and animateToTab
     * sets the new range before each start.
     */
    private fun ensureScrollAnimator() {
        if (mScrollAnimator == null) {
            mScrollAnimator = ValueAnimator()
            mScrollAnimator!!.interpolator =
                InterpolatorHelper.interpolator
            mScrollAnimator!!.setDuration(ANIMATION_DURATION_MS.toLong())
            mScrollAnimator!!.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animator: ValueAnimator) {
                    // Each frame sets scrollX to the animated integer, which HorizontalScrollView
                    // clamps to the scrollable range.
                    scrollTo((animator.animatedValue as Int), 0)
                }
            })
        }
    }

    /**
     * Called when the colors change so each bound TabView reruns update and picks up
     * mTabTextColors.
     */
    private fun updateAllTabs() {
        for (i in 0 until mTabs.size) {
            mTabs[i].updateView()
        }
    }

    /**
     * Marks exactly one strip child as selected, which drives TabView.setSelected and its
     * text-size relayout; a position at or beyond the child count leaves every child unchanged
     * instead of clearing them.
     */
    private fun setSelectedTabView(position: Int) {
        val tabCount = mTabStrip.childCount
        if (position < tabCount) {
            for (i in 0 until tabCount) {
                val child = mTabStrip.getChildAt(i)
                child.isSelected = i == position
            }
        }
    }

    /**
     * All four addView overloads route to addTabFromView, so children declared in XML become
     * appended tabs; index and params are ignored.
     */
    override fun addView(child: View) {
        addTabFromView(child)
    }

    /**
     * Removing a listener that was never added does nothing.
     */
    fun removeOnTabSelectedListener(listener: OnTabSelectedListener) {
        mSelectedListeners.remove(listener)
    }

    override fun addView(child: View, index: Int) {
        addTabFromView(child)
    }

    override fun addView(child: View, params: ViewGroup.LayoutParams) {
        addTabFromView(child)
    }

    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        addTabFromView(child)
    }

    /**
     * The params returned here are never attached to a child, because addView turns each child
     * into a tab.
     */
    override fun generateLayoutParams(attrs: AttributeSet): FrameLayout.LayoutParams {
        // 子视图只能是 IconTextView，统一使用默认布局参数
        return generateDefaultLayoutParams()
    }

    /**
     * Implicit linking passes autoRefresh and implicitSetup as true, so the link is undone on
     * detach; an explicit link made before attaching is left as it is.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        if (mViewPager == null) {
            // 父布局是 ViewPager 时自动关联
            val vp = parent
            if (vp is ViewPager) {
                setupWithViewPagerInternal(vp, true, true)
            }
        }
    }

    /**
     * Only implicit links are torn down; setupWithPager(null) removes the listeners and the
     * adapter observer and empties the tabs.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        if (mSetupViewPager) {
            setupWithPager(null)
            mSetupViewPager = false
        }
    }

    /**
     * Height: under AT_MOST the ideal height is capped by the offered size and made exact, under
     * UNSPECIFIED the ideal height is used, and EXACTLY passes through. E.g. icon-only tabs at
     * density 3 with no padding give 48 dp = 144 px, so AT_MOST 200 becomes exactly 144.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val idealHeight = dpToPx(defaultHeight) + paddingTop + paddingBottom
        var heightSpec = heightMeasureSpec
        when (MeasureSpec.getMode(heightSpec)) {
            MeasureSpec.AT_MOST -> heightSpec = MeasureSpec.makeMeasureSpec(
                Math.min(idealHeight, MeasureSpec.getSize(heightSpec)),
                MeasureSpec.EXACTLY
            )
            MeasureSpec.UNSPECIFIED -> heightSpec = MeasureSpec.makeMeasureSpec(idealHeight, MeasureSpec.EXACTLY)
        }

        val specWidth = MeasureSpec.getSize(widthMeasureSpec)
        // Without an explicit tabMaxWidth the cap is the available width minus 56 dp, e.g. 1080 -
        // 168 = 912 px at density 3; under UNSPECIFIED the previous value is kept.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            tabMaxWidth = if (mRequestedTabMaxWidth > 0) {
                mRequestedTabMaxWidth
            } else {
                specWidth - dpToPx(TAB_MAX_WIDTH_DP)
            }
        }

        super.onMeasure(widthMeasureSpec, heightSpec)

        // The strip is the only child. Scrollable mode stretches it to the view width when it is
        // narrower, so short tab sets still span the row; fixed mode forces it to exactly the view
        // width so weighted tabs divide the whole width.
        if (childCount == 1) {
            val child = getChildAt(0)
            var remeasure = false
            if (mMode == MODE_SCROLLABLE) {
                remeasure = child.measuredWidth < measuredWidth
            } else if (mMode == MODE_FIXED) {
                remeasure = child.measuredWidth != measuredWidth
            }

            if (remeasure) {
                // The child's height is measured against the adjusted height spec minus the
                // vertical padding.
                val childHeightMeasureSpec = ViewGroup.getChildMeasureSpec(
                    heightSpec,
                    paddingTop + paddingBottom,
                    child.layoutParams.height
                )
                child.measure(
                    MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
                    childHeightMeasureSpec
                )
            }
        }
    }

    /**
     * Delays pressed states only when the content is wider than the view, so a touch that turns
     * into a scroll does not flash a tab as pressed.
     */
    override fun shouldDelayChildPressedState(): Boolean {
        return tabScrollRange > 0
    }

    /**
     * A non-zero value replaces the one-third inset on each side of the indicator with this fixed
     * inset; see SlidingTabStrip.draw.
     */
    fun setIndicatorExtraPadding(extraPadding: Int) {
        mTabStrip.setIndicatorExtraPadding(extraPadding)
    }

    fun setSelectedTabIndicatorColor(@ColorInt color: Int) {
        mTabStrip.setSelectedIndicatorColorInternal(color)
    }

    fun setSelectedTabIndicatorHeight(height: Int) {
        mTabStrip.setSelectedIndicatorHeightInternal(height)
    }

    /**
     * Replaces only the previously set listener and leaves those added through
     * addOnTabSelectedListener in place; null just removes the old one.
     */
    fun setOnTabSelectedListener(listener: OnTabSelectedListener?) {
        if (mSelectedListener != null) {
            removeOnTabSelectedListener(mSelectedListener!!)
        }
        mSelectedListener = listener
        if (listener != null) {
            addOnTabSelectedListener(listener)
        }
    }

    /**
     * Attaches to the shared scroll animator, so the listener hears every later tab-to-tab scroll
     * animation.
     */
    internal fun setScrollAnimatorListener(listener: Animator.AnimatorListener) {
        ensureScrollAnimator()
        mScrollAnimator!!.addListener(listener)
    }

    /**
     * Listeners are called from last to first, so a listener that removes itself during the
     * callback does not make the loop skip another listener.
     */
    private fun dispatchTabSelected(tab: Tab) {
        for (i in mSelectedListeners.size - 1 downTo 0) {
            mSelectedListeners[i].onTabSelected(tab)
        }
    }


    private fun dispatchTabUnselected(tab: Tab) {
        for (i in mSelectedListeners.size - 1 downTo 0) {
            mSelectedListeners[i].onTabUnselected(tab)
        }
    }

    /**
     * Animates both the scroll offset and the indicator to a tab. Unattached, unlaid views or tabs
     * of zero width have no reliable positions, so it jumps immediately instead. The scroll
     * animation is skipped when already at the target, but the indicator still animates;
     * INVALID_POSITION changes nothing.
     */
    private fun animateToTab(newPosition: Int) {
        if (newPosition == Tab.INVALID_POSITION) {
            return
        }

        if (windowToken == null || !ViewCompat.isLaidOut(this) || mTabStrip.hasUnmeasuredTabs()) {
            // If we don't have a window token, or we haven't been laid out yet just draw the new
            // position now
            setScrollPosition(newPosition, 0f, true)
            return
        }

        val startScrollX = scrollX
        val targetScrollX = calculateScrollXForTab(newPosition, 0f)

        if (startScrollX != targetScrollX) {
            ensureScrollAnimator()

            mScrollAnimator!!.setIntValues(startScrollX, targetScrollX)
            mScrollAnimator!!.start()
        }

        // Now animate the indicator
        mTabStrip.animateIndicatorToPosition(newPosition, ANIMATION_DURATION_MS)
    }

    /**
     * Reuses a pooled view when available; setTab binds and updates it, and update reads
     * tab.isSelected, so the tab's parent must already be set, as newTab does.
     */
    private fun createTabView(tab: Tab): TabView {

        var tabView: TabView? = mTabViewPool.acquire()
        if (tabView == null) {
            tabView =
                TabView(
                    context
                )
        }
        tabView.setTab(tab)
        tabView.isFocusable = true
        tabView.setMinimumWidth(tabMinWidth)

        return tabView
    }

    /**
     * Inserts the tab and renumbers every later tab, e.g. inserting at 1 into tabs 0, 1, 2 turns
     * the old 1 and 2 into 2 and 3. The view is added separately by addTabView at the new
     * position.
     */
    private fun configureTab(tab: Tab, position: Int) {
        tab.setPosition(position)
        mTabs.add(position, tab)

        val count = mTabs.size
        for (i in position + 1 until count) {
            mTabs[i].setPosition(i)
        }
    }

    fun selectTab(tab: Tab?) {
        selectTab(tab, true)
    }

    /**
     * Selecting the current tab again dispatches reselection and re-centers it. Otherwise, with
     * updateIndicator, the indicator animates when a positioned tab was selected before or the
     * selection is being cleared, and jumps for a first selection. Unselect listeners run before
     * mSelectedTab changes and select listeners after it. Passing false leaves indicator and view
     * states to the caller, as the page listener does after drags.
     */
    fun selectTab(tab: Tab?, updateIndicator: Boolean) {
        val currentTab = mSelectedTab
        if (currentTab == tab) {
            if (currentTab != null) {
                dispatchTabReselected(tab!!)
                animateToTab(tab.position)
            }
        } else {
            val newPosition = if (tab != null) tab.position else Tab.INVALID_POSITION
            if (updateIndicator) {
                if (currentTab != null && currentTab.position != Tab.INVALID_POSITION
                    || newPosition == Tab.INVALID_POSITION
                ) {
                    animateToTab(newPosition)
                } else {
                    setScrollPosition(newPosition, 0f, true)
                }
                // The views are marked selected at once, even while the indicator is still
                // animating.
                if (newPosition != Tab.INVALID_POSITION) {
                    setSelectedTabView(newPosition)
                }
            }
            if (currentTab != null) {
                dispatchTabUnselected(currentTab)
            }
            mSelectedTab = tab
            if (tab != null) {
                dispatchTabSelected(tab)
            }
        }
    }

    private fun dispatchTabReselected(tab: Tab) {
        for (i in mSelectedListeners.size - 1 downTo 0) {
            mSelectedListeners[i].onTabReselected(tab)
        }
    }

    /**
     * The public form always moves the indicator as well.
     */
    fun setScrollPosition(position: Int, positionOffset: Float, updateSelectedText: Boolean) {
        setScrollPosition(position, positionOffset, updateSelectedText, true)

    }

    /**
     * Places indicator, scroll and selected text for a fractional page position. The rounded value
     * picks the tab shown as selected, e.g. position 2 with offset 0.6 rounds to 3, while
     * indicator and scroll sit 60% of the way from tab 2 to tab 3. A rounded value outside the
     * strip returns without changes, which also covers an empty strip.
     */
    internal fun setScrollPosition(
        position: Int,
        positionOffset: Float,
        updateSelectedText: Boolean,
        updateIndicatorPosition: Boolean
    ) {
        val roundedPosition = Math.round(position + positionOffset)
        if (roundedPosition < 0 || roundedPosition >= mTabStrip.childCount) {
            return
        }

        // Set the indicator position, if enabled
        if (updateIndicatorPosition) {
            mTabStrip.moveIndicatorTo(position, positionOffset)
        }

        // Now update the scroll position, canceling any running animation
        if (mScrollAnimator != null && mScrollAnimator!!.isRunning) {
            mScrollAnimator!!.cancel()
        }
        scrollTo(calculateScrollXForTab(position, positionOffset), 0)

        // Update the 'selected state' view as we scroll, if enabled
        if (updateSelectedText) {
            setSelectedTabView(roundedPosition)
        }
    }

    /**
     * Fixed mode with fill gravity shares the width equally through width 0 and weight 1; every
     * other combination wraps content, and center gravity may later get equal explicit widths from
     * the strip's onMeasure.
     */
    private fun updateTabLayoutParams(lp: LinearLayout.LayoutParams) {
        if (mMode == MODE_FIXED && mTabGravity == GRAVITY_FILL) {
            lp.width = 0
            lp.weight = 1f
        } else {
            lp.width = LinearLayout.LayoutParams.WRAP_CONTENT
            lp.weight = 0f
        }
    }


    /**
     * Rounds to the nearest pixel, e.g. 56 dp at density 2.75 is 154 px.
     */
    fun dpToPx(dps: Int): Int {
        return (dps * resources.displayMetrics.density).roundToInt()
    }


    /**
     * Centers the tab under the view's center, then moves toward the next tab by half of both
     * widths times the offset. E.g. tab left 300, width 200, view 1000, next width 240, offset
     * 0.5: base 300 + 100 - 500 = -100, plus 110 gives 10. Right-to-left subtracts the offset.
     * Fixed mode always returns 0.
     */
    private fun calculateScrollXForTab(position: Int, positionOffset: Float): Int {
        if (mMode == MODE_SCROLLABLE) {
            val selectedChild: View? = mTabStrip.getChildAt(position)
            val nextChild: View?
            nextChild = if (position + 1 < mTabStrip.childCount) {
                mTabStrip.getChildAt(position + 1)
            } else {
                null
            }
            val selectedWidth: Int = if (selectedChild != null) selectedChild.width else 0
            val nextWidth: Int = if (nextChild != null) nextChild.width else 0

            // base scroll amount: places center of tab in center of parent
            var scrollBase: Int = selectedChild!!.left + selectedWidth / 2 - width / 2
            // offset amount: fraction of the distance between centers of tabs
            val scrollOffset: Int = ((selectedWidth + nextWidth) * 0.5f * positionOffset).toInt()

            return if (ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_LTR) {
                scrollBase + scrollOffset
            } else {
                scrollBase - scrollOffset
            }
        }
        return 0
    }

    /**
     * Pass false when called during a measure pass, as the strip's onMeasure does, so no further
     * layout is requested while measuring.
     */
    fun updateTabViews(requestLayout: Boolean) {
        for (i in 0 until mTabStrip.childCount) {
            val child = mTabStrip.getChildAt(i)
            child.setMinimumWidth(tabMinWidth)
            updateTabLayoutParams(child.layoutParams as LinearLayout.LayoutParams)
            if (requestLayout) {
                child.requestLayout()
            }
        }
    }

    /**
     * Duplicates are ignored, so each listener gets an event at most once.
     */
    fun addOnTabSelectedListener(listener: OnTabSelectedListener) {
        if (!mSelectedListeners.contains(listener)) {
            mSelectedListeners.add(listener)
        }
    }

    /**
     * Tabs come from a pool shared by every RcTabLayout; the parent is set before createTabView
     * because binding reads isSelected. The tab is not yet shown; addTab does that.
     */
    fun newTab(): Tab {
        var tab: Tab? = POOL.acquire()
        if (tab == null) {
            tab = Tab()
        }
        tab.setParent(this)
        tab.setTabView(createTabView(tab))
        return tab
    }

    /**
     * Builds a selected/default pair and goes through the tabTextColors setter, which refreshes
     * all tabs when the value differs.
     */
    fun setTabTextColorsPair(@ColorInt normalColor: Int, @ColorInt selectedColor: Int) {
        tabTextColors = createTabTextColorStateList(normalColor, selectedColor)
    }

    /**
     * Explicit link: implicitSetup is false, so detaching the view does not undo it.
     */
    fun setupWithPager(viewPager: ViewPager?, autoRefresh: Boolean = true) {
        setupWithViewPagerInternal(viewPager, autoRefresh, false)
    }

    fun setupWithViewPager(viewPager: ViewPager?) {
        setupWithPager(viewPager)
    }

    /**
     * Unhooks from the previous pager first so relinking does not stack listeners. For a new pager
     * it resets and attaches the page listener, adds a tab listener that moves the pager, fills
     * tabs from any current adapter, watches for adapter swaps and aligns the indicator with
     * currentItem. Null forgets the pager and clears the adapter, which removes all tabs.
     */
    private fun setupWithViewPagerInternal(
        viewPager: ViewPager?,
        autoRefresh: Boolean,
        implicitSetup: Boolean
    ) {
        if (mViewPager != null) {
            // If we've already been setup with a ViewPager, remove us from it
            if (mPageChangeListener != null) {
                mViewPager!!.removeOnPageChangeListener(mPageChangeListener!!)
            }
            if (mAdapterChangeListener != null) {
                mViewPager!!.removeOnAdapterChangeListener(mAdapterChangeListener!!)
            }
        }
        if (mCurrentVpSelectedListener != null) {
            // If we already have a tab selected listener for the ViewPager, remove it
            removeOnTabSelectedListener(mCurrentVpSelectedListener!!)
            mCurrentVpSelectedListener = null
        }

        if (viewPager != null) {
            mViewPager = viewPager

            // Add our custom OnPageChangeListener to the ViewPager
            if (mPageChangeListener == null) {
                mPageChangeListener = TabLayoutOnPageChangeListener(this)
            }
            // Clears states left from an earlier pager so the first scroll events are not misread
            // as settling after a jump.
            mPageChangeListener!!.reset()
            viewPager.addOnPageChangeListener(mPageChangeListener!!)

            // Now we'll add a tab selected listener to set ViewPager's current item
            mCurrentVpSelectedListener = ViewPagerOnTabSelectedListener(viewPager)
            addOnTabSelectedListener(mCurrentVpSelectedListener!!)

            val adapter = viewPager.adapter
            if (adapter != null) {
                // Now we'll populate ourselves from the pager adapter, adding an observer if
                // autoRefresh is enabled
                setPagerAdapter(adapter, autoRefresh)
            }

            // Add a listener so that we're notified of any adapter changes
            if (mAdapterChangeListener == null) {
                mAdapterChangeListener =
                    AdapterChangeListener()
            }
            mAdapterChangeListener!!.setAutoRefresh(autoRefresh)
            viewPager.addOnAdapterChangeListener(mAdapterChangeListener!!)

            // Now update the scroll position to match the ViewPager's current item
            setScrollPosition(viewPager.currentItem, 0f, true)
        } else {
            // We've been given a null ViewPager so we need to clear out the internal state,
            // listeners and observers
            mViewPager = null
            setPagerAdapter(null, false)
        }
        mSetupViewPager = implicitSetup
    }

    /**
     * With addObserver the observer moves from the old adapter to the new one; without it the old
     * registration is still dropped and nothing watches the new adapter. Tabs are always rebuilt,
     * so null empties the layout.
     */
    internal fun setPagerAdapter(adapter: PagerAdapter?, addObserver: Boolean) {
        if (mPagerAdapter != null && mPagerAdapterObserver != null) {
            // If we already have a PagerAdapter, unregister our observer
            mPagerAdapter!!.unregisterDataSetObserver(mPagerAdapterObserver!!)
        }

        mPagerAdapter = adapter

        if (addObserver && adapter != null) {
            // Register our observer on the new adapter
            if (mPagerAdapterObserver == null) {
                mPagerAdapterObserver = PagerAdapterObserver()
            }
            adapter.registerDataSetObserver(mPagerAdapterObserver!!)
        }

        // Finally make sure we reflect the new adapter
        populateFromPagerAdapter()
    }

    /**
     * Rebuilds the tabs from scratch, one per page titled with getPageTitle and added unselected,
     * then selects the pager's current item. removeAllTabs cleared the selection, so
     * selectedTabPosition is -1 and any in-range current item gets selected; a zero-count adapter
     * leaves nothing selected.
     */
    internal fun populateFromPagerAdapter() {
        removeAllTabs()

        if (mPagerAdapter != null) {
            val adapterCount: Int = mPagerAdapter!!.count
            for (i in 0 until adapterCount) {
                val tab = newTab()
                tab.setText(mPagerAdapter!!.getPageTitle(i))
                addTab(tab, false)
            }

            // Make sure we reflect the currently set ViewPager item
            if (mViewPager != null && adapterCount > 0) {
                val curItem:Int = mViewPager!!.currentItem
                if (curItem != selectedTabPosition && curItem < tabCount) {
                    selectTab(getTabAt(curItem))
                }
            }
        }
    }

    /**
     * Views are removed from the end so indices stay valid, then reset and returned to the view
     * pool; each tab is then reset and returned to the shared pool. Listeners are not told that
     * the selection went away.
     */
    fun removeAllTabs() {
        // Remove all the views
        for (i in mTabStrip.childCount - 1 downTo 0) {
            removeTabViewAt(i)
        }

        // Now clear the tabs list and selected tab
        val i = mTabs.iterator()
        while (i.hasNext()) {
            val tab = i.next()
            i.remove()
            tab.reset()
            POOL.release(tab)
        }
        mSelectedTab = null
    }

    /**
     * The default is evaluated on each call, so only a tab added to an empty layout is selected
     * automatically.
     */
    fun addTab(tab: Tab, setSelected: Boolean = mTabs.isEmpty()) {
        addTab(tab, mTabs.size, setSelected)
    }

    /**
     * Throws when the tab was created by another layout or has been reset; position must lie
     * within 0..tabCount or the list insert throws.
     */
    fun addTab(tab: Tab, position: Int, setSelected: Boolean) {
        if (tab.parent != this) {
            throw IllegalArgumentException("Tab belongs to a different TabLayout.")
        }
        configureTab(tab, position)
        addTabView(tab)
        if (setSelected) {
            tab.select()
        }
    }

    /**
     * Inserts at the tab's newly assigned position so strip children stay in the same order as
     * mTabs.
     */
    private fun addTabView(tab: Tab) {
        val tabView = tab.tabView
        mTabStrip.addView(tabView, tab.position, newTabLayoutParams())
    }

    /**
     * Copies text, icon, an optional custom layout and content description from the XML item into
     * a new tab, then appends it with the default selection rule.
     */
    private fun addTabFromItem(item: IconTextView) {

        val tab = newTab()
        tab.setText(item.mText)
        tab.setIcon(item.mIcon)
        if (item.mCustomLayout != 0) {
            tab.setCustomLayout(item.mCustomLayout)
        }
        if (!TextUtils.isEmpty(item.contentDescription)) {
            tab.setContentDescription(item.contentDescription)
        }
        addTab(tab)
    }

    /**
     * Any other child type throws IllegalArgumentException.
     */
    private fun addTabFromView(view: View) {
        if (view is IconTextView) {
            addTabFromItem(view)
            return
        }
        throw IllegalArgumentException("Only TabItem instances can be added to TabLayout")
    }

    /**
     * The view is reset before pooling so it no longer refers to its tab and comes back unselected
     * when reused.
     */
    private fun removeTabViewAt(position: Int) {
        val view =
            mTabStrip.getChildAt(position) as TabView
        mTabStrip.removeViewAt(position)
        view.reset()
        mTabViewPool.release(view)
        requestLayout()
    }

    /**
     * Get the position of the currently selected tab.
     *
     * @return selected tab position, or -1 if there is no
     * selected tab.
     */
    val selectedTabPosition: Int
        get() = if (mSelectedTab != null) mSelectedTab!!.position else -1


    /**
     * @return the number of tabs in this layout.
     */
    val tabCount: Int
        get() = mTabs.size

    /**
     * A new value reapplies params and requests layout on every tab; setting the same value does
     * nothing.
     */
    var tabGravity: Int
        get() = mTabGravity
        set(value) {
            if (mTabGravity != value) {
                mTabGravity = value
                applyModeAndGravity()
            }
        }


    /**
     * Same as tabGravity: a new mode reapplies inset, gravity and tab params.
     */
    var tabMode: Int
        get() = mMode
        set(value) {
            if (value != mMode) {
                mMode = value
                applyModeAndGravity()
            }
        }


    /**
     * Every tab refreshes only when the new value differs from the current one.
     */
    var tabTextColors: ColorStateList?
        get() = mTabTextColors
        set(colors) {
            if (mTabTextColors != colors) {
                mTabTextColors = colors
                updateAllTabs()
            }
        }

    /**
     * Returns the [Tab] at the given `index`.
     *
     * @param index The tab index to return.
     * @return The tab at the given index, or null if there is no tab at the given index.
     */
    fun getTabAt(index: Int): Tab? {
        // Any out-of-range index, negative ones included, returns null instead of throwing.
        return if (index < 0 || index >= tabCount) null else mTabs[index]
    }

    /**
     * For a new selection onTabUnselected fires for the old tab before onTabSelected for the new
     * one; selecting the current tab again fires only onTabReselected.
     */
    interface OnTabSelectedListener {

        fun onTabSelected(tab: Tab)

        fun onTabUnselected(tab: Tab)

        fun onTabReselected(tab: Tab)
    }

    /**
     * Holds one tab's content. It is usable only after newTab sets its parent and TabView; reset
     * clears both before it returns to the pool. Each setter refreshes the bound TabView and
     * returns the tab for chaining.
     */
    class Tab {

        private var mIcon: Drawable? = null
        private var mText: CharSequence? = null
        private var mContentDescription: CharSequence? = null
        private var mCustomView: View? = null
        private var mParent: RcTabLayout? = null
        private var mTabView: TabView? = null
        /**
         * Kept equal to the tab's index in the parent's mTabs by configureTab.
         */
        private var mPosition = INVALID_POSITION

        val customView: View?
            get() = mCustomView


        val parent: RcTabLayout?
            get() = mParent

        /**
         * Return the [TabView] view.
         */
        internal val tabView: TabView?
            get() = mTabView

        /**
         * Return this tab's position in its [RcTabLayout].
         *
         * @return this tab's position, or [INVALID_POSITION] if it is
         * not currently a member of a [RcTabLayout].
         */
        val position: Int
            get() = mPosition

        fun getIcon(): Drawable? {
            return mIcon
        }

        fun getText(): CharSequence? {
            return mText
        }

        val contentDescription: CharSequence?
            get() {
                return mContentDescription
            }

        /**
         * Throws IllegalArgumentException when the tab has no parent, for example after reset.
         */
        val isSelected:Boolean
            get() {
                requireNotNull(mParent) { "Tab not attached to a TabLayout" }
                return mParent!!.selectedTabPosition == mPosition
            }

        /**
         * Read by TabView.update; TabView.onMeasure then compares the current size with the
         * configured sizes and applies those when they differ.
         */
        val textSize: Float
            get() {
                return DensityUtil.dpToPx(if (isSelected) 22 else 16).toFloat()
            }

        fun setParent(parent: RcTabLayout?) {
            mParent = parent
        }

        fun setTabView(tabView: TabView?) {
            mTabView = tabView
        }

        /**
         * Clears every field so a pooled tab carries nothing from its previous layout; detaching
         * views is left to the TabView, which removeAllTabs resets first.
         */
        fun reset() {
            mTabView = null
            mParent = null
            mIcon = null
            mText = null
            mContentDescription = null
            mPosition = INVALID_POSITION
            mCustomView = null
        }

        /**
         * Set the custom view to be used for this tab.
         *
         * If set to `null` the custom view will be removed and the standard tab presentation
         * will be used instead. Views with the ids text1 and icon inside the custom view
         * are used to show the tab text and icon.
         *
         * @return The current instance for call chaining
         */
        internal fun setCustomView(view: View?):Tab {
            mCustomView = view
            updateView()
            return this
        }

        /**
         * Inflates with the TabView as parent for layout params without attaching, so the tab must
         * already have its TabView, which only happens after newTab.
         */
        internal fun setCustomLayout(@LayoutRes layout:Int): Tab {
            return setCustomView(
                LayoutInflater.from(mTabView!!.context).inflate(layout, mTabView, false)
            )
        }

        fun setText(text: CharSequence?):Tab {
            mText = text
            updateView()
            return this
        }

        fun setIcon(icon: Drawable?):Tab {
            mIcon = icon
            updateView()
            return this
        }

        fun setContentDescription(contentDesc: CharSequence?): Tab {
            mContentDescription = contentDesc
            updateView()
            return this
        }

        /**
         * Select this tab. The tab must be attached to a TabLayout.
         */
        fun select() {
            // Goes through selectTab with the indicator update enabled.
            requireNotNull(mParent) { "Tab not attached to a TabLayout" }
            mParent!!.selectTab(this)
        }

        fun setPosition(position:Int) {
            mPosition = position
        }

        /**
         * Does nothing when no TabView is bound, e.g. after reset.
         */
        fun updateView() {
            if (mTabView != null) {
                mTabView!!.update()
            }
        }


        companion object {
            /**
             * -1 marks a tab outside any layout; selectTab treats it as clearing the selection.
             */
            internal var INVALID_POSITION = -1

        }
    }


    /**
     * Feeds ViewPager events into the layout. The layout is held weakly so the pager's listener
     * list does not keep a discarded layout alive. The last two scroll states tell user drags
     * apart from jumps made through setCurrentItem.
     */
    class TabLayoutOnPageChangeListener(tabLayout: RcTabLayout) : ViewPager.OnPageChangeListener {

        private val mTabLayoutRef= WeakReference(tabLayout)

        private var mPreviousScrollState:Int
        private var mScrollState:Int

        init {
            mPreviousScrollState = 0
            mScrollState = mPreviousScrollState
        }

        /**
         * Both states start at 0, the idle state.
         */
        fun reset() {
            mScrollState = 0
            mPreviousScrollState = mScrollState
        }

        override fun onPageScrollStateChanged(state: Int) {
            mPreviousScrollState = mScrollState
            mScrollState = state
        }

        /**
         * Selected text follows the scroll except while settling after a jump (idle then
         * settling), where it would pass over intermediate tabs; in that same case the indicator
         * is also left alone because selectTab animates it. During drags both follow the finger.
         */
        override fun onPageScrolled(position:Int, positionOffset:Float, positionOffsetPixels:Int) {
            val tabLayout = mTabLayoutRef.get()
            if (tabLayout != null) {
                val updateText = mScrollState != ViewPager.SCROLL_STATE_SETTLING || mPreviousScrollState == ViewPager.SCROLL_STATE_DRAGGING
                val updateIndicator = !(mScrollState == ViewPager.SCROLL_STATE_SETTLING && mPreviousScrollState == ViewPager.SCROLL_STATE_IDLE)
                tabLayout.setScrollPosition(position, positionOffset, updateText, updateIndicator)
            }
        }

        /**
         * Skips when the tab is already selected or the page has no tab. selectTab animates the
         * indicator only when idle or on a jump; after a drag the scroll callbacks have already
         * placed it.
         */
        override fun onPageSelected(position:Int) {

            val tabLayout = mTabLayoutRef.get()
            if (tabLayout != null && tabLayout.selectedTabPosition != position && position < tabLayout.tabCount) {
                val updateIndicator = mScrollState == ViewPager.SCROLL_STATE_IDLE || mScrollState == ViewPager.SCROLL_STATE_SETTLING && mPreviousScrollState == ViewPager.SCROLL_STATE_IDLE
                tabLayout.selectTab(tabLayout.getTabAt(position), updateIndicator)
            }
        }
    }

    /**
     * Only a selection moves the pager; reselection and unselection are ignored.
     */
    class ViewPagerOnTabSelectedListener(private val mViewPager: ViewPager) :
        OnTabSelectedListener {

        override fun onTabSelected(tab: Tab) {
            mViewPager.setCurrentItem(tab.position)
        }

        override fun onTabUnselected(tab: Tab) {}

        override fun onTabReselected(tab: Tab) {}
    }

    /**
     * Shows one tab as a vertical LinearLayout holding either the default icon and text views or
     * the tab's custom view. Padding and background come from the outer layout at construction.
     * Its selected state, set by setSelectedTabView or update, decides the text size onMeasure
     * applies.
     */
    inner class TabView(context: Context) : LinearLayout(context) {

        private var mTab: Tab? = null
        private var textView: TextView? = null
        private var icon: ImageView? = null
        private var mCustomView: View? = null
        private var customTextView: TextView? = null
        private var customIconView: ImageView? = null
        /**
         * Max lines of the current text view, restored by onMeasure when no icon is visible.
         */
        private var defaultMaxLines = 2

        init {

            if (mTabBackgroundResId != 0) {
                ViewCompat.setBackground(
                    this,
                    AppCompatResources.getDrawable(
                        context,
                        mTabBackgroundResId
                    )
                )
            }
            ViewCompat.setPaddingRelative(
                this,
                mTabPaddingStart, mTabPaddingTop, mTabPaddingEnd, mTabPaddingBottom
            )
            gravity = Gravity.CENTER
            orientation = LinearLayout.VERTICAL
            isClickable = true
            ViewCompat.setPointerIcon(
                this, PointerIconCompat.getSystemIcon(
                    getContext(),
                    PointerIconCompat.TYPE_HAND
                )
            )
        }

        /**
         * Unbinding runs update without a tab, which hides the icon and text and clears their
         * content before the view is pooled.
         */
        fun reset() {
            setTab(null)
            isSelected = false
        }

        fun getTab(): Tab? {
            return mTab
        }

        /**
         * Rebinding the same tab does nothing; otherwise the view refreshes at once.
         */
        fun setTab(tab: Tab?) {
            if (tab != mTab) {
                mTab = tab
                update()
            }
        }

        /**
         * Estimates a line's width at another text size by scaling linearly, e.g. a 200 px line at
         * 48 px text measures 275 px at 66 px.
         */
        private fun getLineWidthScaled(layout: Layout, line:Int, expandedTextSize:Float):Float {

            val textSizeScaleRatio = expandedTextSize / layout.paint.textSize
            return layout.getLineWidth(line) * textSizeScaleRatio
        }

        /**
         * Shows either the tab's custom view or the default icon and text. A custom view is moved
         * here from any previous parent, the default views are hidden, and its text1 and icon
         * children, if present, receive the tab's text and icon. Otherwise the default views are
         * created on first use, restyled on every call and filled. The selected state is derived
         * again at the end.
         */
        fun update() {

            val tab:Tab? = mTab
            val custom = if (tab != null) tab!!.customView else null
            if (custom != null) {
                val customParent = custom.parent
                // A view can have only one parent, so it is removed from the old one before being
                // added here.
                if (customParent != this) {
                    if (customParent != null) {
                        (customParent as ViewGroup).removeView(custom)
                    }
                    addView(custom)
                }
                mCustomView = custom
                if (textView != null) {
                    textView!!.visibility = GONE
                }
                if (icon != null) {
                    icon!!.visibility = GONE
                    icon!!.setImageDrawable(null)
                }
                customTextView = custom.findViewById(android.R.id.text1)
                if (customTextView != null) {
                    defaultMaxLines = TextViewCompat.getMaxLines(customTextView!!)
                }
                customIconView = custom.findViewById(android.R.id.icon)
            } else {
                // Switching back from a custom view removes it so the default views can show
                // again.
                if (mCustomView != null) {
                    removeView(mCustomView)
                    mCustomView = null
                }
                customTextView = null
                customIconView = null
            }

            if (mCustomView == null) {


                if (icon == null) {
                    // 默认的图标视图
                    val iconView = (LayoutInflater.from(context)
                        .inflate(R.layout.design_layout_tab_icon, this, false) as ImageView)
                    addView(iconView, 0)
                    icon = iconView
                }

                if (textView == null) {
                    // 默认的文字视图
                    val textView = (LayoutInflater.from(context)
                        .inflate(R.layout.design_layout_tab_text, this, false) as TextView)
                    addView(textView)
                    this.textView = textView
                    defaultMaxLines = TextViewCompat.getMaxLines(textView)
                }
                // The text appearance is reapplied on every update; colors and size are set after
                // it so they override the appearance's values.
                TextViewCompat.setTextAppearance(
                    textView!!,
                    mTabTextAppearance
                )


                if (mTabTextColors != null) {
                    textView!!.setTextColor(mTabTextColors)
                }

                if (tab != null) {
                    // 修改字体大小
                    textView!!.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        tab.textSize
                    )
                }

                updateTextAndIcon(
                    textView,
                    icon
                )
            } else {

                // custom view.
                if (customTextView != null || customIconView != null) {
                    updateTextAndIcon(customTextView, customIconView)
                }
            }

            // Bound tabs always have a parent here because newTab sets it before binding, so
            // isSelected does not throw.
            isSelected = tab != null && tab.isSelected
        }

        /**
         *
         * 更新文字和图片
         */
        private fun updateTextAndIcon(textView: TextView?, iconView: ImageView?) {

            val icon = if (mTab != null) mTab!!.getIcon() else null
            val text = if (mTab != null) mTab!!.getText() else null
            val contentDesc = if (mTab != null) mTab!!.contentDescription else null

            if (iconView != null) {
                if (icon != null) {
                    iconView.setImageDrawable(icon)
                    iconView.visibility = VISIBLE
                    visibility = VISIBLE
                } else {
                    iconView.visibility = GONE
                    iconView.setImageDrawable(null)
                }
                iconView.contentDescription = contentDesc
            }

            val hasText = !TextUtils.isEmpty(text)
            if (textView != null) {
                if (hasText) {
                    textView.text = text
                    textView.visibility = VISIBLE
                    visibility = VISIBLE
                } else {
                    textView.visibility = GONE
                    textView.text = null
                }
                textView.contentDescription = contentDesc
            }

            // The 8 dp gap under the icon applies only when both icon and text are visible; layout
            // is requested only when the margin actually changes.
            if (iconView != null) {
                val lp = iconView.layoutParams as ViewGroup.MarginLayoutParams
                var bottomMargin = 0

                    if (hasText && iconView.visibility == VISIBLE) {
                        // If we're showing both text and icon, add some margin to bottom of the icon
                        bottomMargin = dpToPx(TAB_GAP_DP)
                    }

                if (bottomMargin != lp.bottomMargin) {
                    lp.bottomMargin = bottomMargin
                    iconView.requestLayout()
                }
            }

            TooltipCompat.setTooltipText(
                this,
                if (hasText) null else contentDesc
            )
        }

        /**
         * When an OnClickListener handled the click, the framework already played the sound, so it
         * is played here only otherwise; a bound tab always consumes the click and selects itself.
         */
        override fun performClick(): Boolean {
            val handled = super.performClick()

            if (mTab != null) {
                if (!handled) {
                    playSoundEffect(SoundEffectConstants.CLICK)
                }
                mTab!!.select()
                return true
            } else {
                return handled
            }
        }

        /**
         * Requests layout only on a real change, because onMeasure picks the selected or
         * unselected text size. Children are updated every time so their state-based colors
         * follow.
         */
        override fun setSelected(selected: Boolean) {
            val changed = isSelected != selected

            super.setSelected(selected)
            // The selected and unselected text sizes are applied in onMeasure.
            if (changed) requestLayout()

            if (changed && selected && Build.VERSION.SDK_INT < 16) {
                // Pre-JB we need to manually send the TYPE_VIEW_SELECTED event
                sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED)
            }


            // Always dispatch this to the child views, regardless of whether the value has
            // changed
            if (textView != null) {
                textView!!.isSelected = selected
            }
            if (icon != null) {
                icon!!.isSelected = selected
            }

            if (mCustomView != null) {
                mCustomView!!.isSelected = selected
            }
        }

        /**
         * Reporting the ActionBar.Tab class name lets accessibility services describe this view as
         * a tab.
         */
        override fun onInitializeAccessibilityEvent(event: AccessibilityEvent) {
            super.onInitializeAccessibilityEvent(event)
            event.setClassName(ActionBar.Tab::class.java.name)
        }

        override fun onInitializeAccessibilityNodeInfo(info: AccessibilityNodeInfo) {
            super.onInitializeAccessibilityNodeInfo(info)
            info.className = ActionBar.Tab::class.java.name
        }

        /**
         * Caps the width at tabMaxWidth when the spec is unbounded or larger, then measures. After
         * that it picks the text size (selected, unselected, or the multi-line size when the label
         * wraps without an icon) and max lines (1 with an icon, else the default), measuring again
         * only if either changed.
         */
        override fun onMeasure(origWidthMeasureSpec: Int, origHeightMeasureSpec: Int) {
            val specWidthSize = MeasureSpec.getSize(origWidthMeasureSpec)
            val specWidthMode = MeasureSpec.getMode(origWidthMeasureSpec)
            val maxWidth = tabMaxWidth

            val widthMeasureSpec = if (maxWidth > 0 && (specWidthMode == MeasureSpec.UNSPECIFIED || specWidthSize > maxWidth)) {
                // If we have a max width and a given spec which is either unspecified or
                // larger than the max width, update the width spec using the same mode
                MeasureSpec.makeMeasureSpec(tabMaxWidth, MeasureSpec.AT_MOST)
            } else {
                // Else, use the original width spec
                origWidthMeasureSpec
            }

            // Now lets measure
            super.onMeasure(widthMeasureSpec, origHeightMeasureSpec)

            // Switch the text size and max lines based on the icon and the line count
            if (textView != null) {

                var textSize = if (isSelected) mTabSelectedTextSize else mTabUnSelectedTextSize
                var textSizeLines = defaultMaxLines

                val iconVisible = icon != null && icon!!.visibility == VISIBLE
                if (iconVisible) {
                    // If the icon is being displayed, the text is limited to a single line
                    textSizeLines = 1
                } else if (textView != null && textView!!.lineCount > 1) {
                    // Otherwise, when the text wraps, use the multi-line text size
                    textSize = mTabTextMultiLineSize
                }

                val curTextSize = textView!!.textSize
                val curLineCount = textView!!.lineCount
                val curTextMaxLines = TextViewCompat.getMaxLines(textView!!)

                // A negative max lines value means no line limit is set, so then only the size is
                // compared.
                if (textSize != curTextSize || curTextMaxLines >= 0 && textSizeLines != curTextMaxLines) {
                    // We've got a new text size and/or max lines...
                    var updateTextView = true

                    // In fixed mode a single-line label is not enlarged when its scaled width
                    // would exceed the content width, e.g. 275 px against 250 px keeps the current
                    // size; a missing layout also blocks enlarging.
                    if (mMode == MODE_FIXED && textSize > curTextSize && curLineCount == 1) {
                        // Check whether the text still fits at the new text size
                        val layout = textView!!.layout
                        if (layout == null || getLineWidthScaled(
                                layout,
                                /* line = */ 0,
                                /* expandedTextSize = */ textSize
                            ) > measuredWidth - paddingLeft - paddingRight
                        ) {
                            // If the text would make the tabs too big (layout wider than view)
                            // don't continue into setting this size.
                            updateTextView = false
                        }
                    }

                    if (updateTextView) {

                        textView!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
                        textView!!.maxLines = textSizeLines
                        // A second measure is needed because the new size and line limit change
                        // the text's width and height.
                        super.onMeasure(widthMeasureSpec, origHeightMeasureSpec)
                    }
                }
            }
        }
    }

    /**
     * The scroll view's only child: a horizontal LinearLayout that holds the TabViews and draws
     * the indicator below them. The indicator is a left/right pixel pair, set directly by
     * moveIndicatorTo during drags or interpolated by its own animator on tab changes, and
     * recomputed after every layout.
     */
    private inner class SlidingTabStrip(
        context: Context
    ) : LinearLayout(context) {

        private lateinit var mSelectedIndicatorPaint: Paint

        private var mSelectedIndicatorHeight: Int   = 0
        /**
         * Last seen direction, tracked only below API 23 to request a relayout when it changes.
         */
        private var mLayoutDirection = -1

        /**
         * Tab index, and fraction toward the next tab, that the indicator covers; -1 means none.
         */
        private var mSelectedPosition: Int  = -1
        private var mSelectionOffset = 0f

        /**
         * Pixel bounds of the indicator; a negative left or a right not past left suppresses
         * drawing.
         */
        private var mIndicatorLeft: Int = -1
        private var mIndicatorRight: Int  = -1

        private var  mIndicatorAnimator:ValueAnimator? = null
        private var mIndicatorExtraPadding :Int = 0

        /**
         * The getter adds index and fraction; the setter replaces only the fraction.
         */
        internal var positionWithOffset: Float
            get() {
                return mSelectedPosition + mSelectionOffset
            }
            set(offset) {
                mSelectionOffset = offset
            }

        internal var selectedPosition: Int
            get() {
                return mSelectedPosition
            }
            set(position) {
                mSelectedPosition = position
            }

        // 被 updateIndicatorPosition 和指示器动画调用
        fun setIndicatorPosition(left: Int, right: Int) {
            if (left != mIndicatorLeft || right != mIndicatorRight) {
                // If the indicator's left/right has changed, invalidate
                mIndicatorLeft = left
                mIndicatorRight = right
                ViewCompat.postInvalidateOnAnimation(this)
            }
        }

        fun setIndicatorExtraPadding(extraPadding: Int) {
            if (mIndicatorExtraPadding != extraPadding) {
                mIndicatorExtraPadding = extraPadding
                ViewCompat.postInvalidateOnAnimation(this)
            }
        }

        init {
            initPaint(
                null,
                0
            )
        }

        private fun initPaint(attrs: AttributeSet?, defStyle: Int) {
            // A LinearLayout without a background normally skips drawing, so this is needed for
            // draw to paint the indicator.
            setWillNotDraw(false)

            mSelectedIndicatorPaint = Paint()
        }

        internal fun setSelectedIndicatorColorInternal(color: Int) {
            if (mSelectedIndicatorPaint.color != color) {
                mSelectedIndicatorPaint.setColor(color)
                ViewCompat.postInvalidateOnAnimation(this)
            }
        }

        /**
         * Interpolates both edges between the selected tab and the next, e.g. tab 0 at 0..200 and
         * tab 1 at 200..440 with offset 0.25 give 50..260. A missing or zero-width tab hides the
         * indicator by setting both edges to -1.
         */
        private fun updateIndicatorPosition() {
            val selectedTitle = getChildAt(mSelectedPosition)
            var left: Int
            var right: Int

            if (selectedTitle != null && selectedTitle.width > 0) {
                left = selectedTitle.left
                right = selectedTitle.right

                if (mSelectionOffset > 0f && mSelectedPosition < childCount - 1) {
                    // Draw the selection partway between the tabs
                    val nextTitle = getChildAt(mSelectedPosition + 1)
                    left = (left * (1f - mSelectionOffset) + nextTitle.left * mSelectionOffset).toInt()
                    right = (right * (1f - mSelectionOffset) + nextTitle.right * mSelectionOffset).toInt()
                }
            } else {
                left = -1
                right = -1
            }

            setIndicatorPosition(left, right)
        }

        internal fun setSelectedIndicatorHeightInternal(height: Int) {
            if (mSelectedIndicatorHeight != height) {
                mSelectedIndicatorHeight = height
                ViewCompat.postInvalidateOnAnimation(this)
            }
        }

        /**
         * animateToTab uses this to avoid animating toward positions that are not yet known.
         */
        internal fun hasUnmeasuredTabs(): Boolean {
            val childCount = childCount
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                if (child.width <= 0) {
                    return true
                }
            }
            return false
        }

        // 被 setScrollPosition 调用
        fun moveIndicatorTo(position: Int, positionOffset: Float) {
            // A running tab-change animation is cancelled so the drag-driven position is not
            // replaced on its next frame.
            if (mIndicatorAnimator != null && mIndicatorAnimator!!.isRunning) {
                mIndicatorAnimator!!.cancel()
            }
            mSelectedPosition = position
            mSelectionOffset = positionOffset
            updateIndicatorPosition()
        }

        // 被 animateToTab 和 onLayout 调用
        fun animateIndicatorToPosition(position: Int, duration: Int) {
            // Animates the edges to the target tab. Adjacent moves start from the current edges;
            // longer jumps start as a zero-width point 24 dp beyond the target on the side the
            // indicator comes from, so it grows into place. E.g. left-to-right from tab 0 to 3,
            // with tab 3 at 600..800 and 24 dp = 72 px, it starts at 528..528.
            if (mIndicatorAnimator != null && mIndicatorAnimator!!.isRunning) {
                mIndicatorAnimator!!.cancel()
            }

            val isRtl = ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL

            val targetView = getChildAt(position)
            if (targetView == null) {
                // If we don't have a view, just update the position now and return
                updateIndicatorPosition()
                return
            }

            val startLeft: Int
            val startRight: Int

            val targetLeft = targetView.left
            val targetRight = targetView.right

            if (Math.abs(position - mSelectedPosition) <= 1) {
                // If the views are adjacent, we'll animate from edge-to-edge
                startLeft = mIndicatorLeft
                startRight = mIndicatorRight
            } else {
                val offset = dpToPx(TAB_MIN_WIDTH_DP)

                if (position < mSelectedPosition) {
                    // We're going end-to-start
                    if (isRtl) {
                        startRight = targetLeft - offset
                        startLeft = startRight
                    } else {
                        startLeft = targetRight + offset
                        startRight = startLeft
                    }
                } else {
                    // We're going start-to-end
                    if (isRtl) {
                        startLeft = targetRight + offset
                        startRight = startLeft
                    } else {
                        startRight = targetLeft - offset
                        startLeft = startRight
                    }
                }
            }

            if (startLeft != targetLeft || startRight != targetRight) {
                val animator = ValueAnimator()
                mIndicatorAnimator = animator
                animator.interpolator =
                    InterpolatorHelper.interpolator
                animator.setDuration(duration.toLong())
                animator.setFloatValues(0f, 1f)
                animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                    override fun onAnimationUpdate(animator: ValueAnimator) {
                        val fraction = animator.animatedFraction
                        setIndicatorPosition(
                            InterpolatorHelper.lerp(
                                startLeft,
                                targetLeft,
                                fraction
                            ),
                            InterpolatorHelper.lerp(
                                startRight,
                                targetRight,
                                fraction
                            )
                        )
                    }
                })
                animator.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animator: Animator) {
                        // Once finished, the stored position matches the target with no fractional
                        // offset.
                        mSelectedPosition = position
                        mSelectionOffset = 0f
                    }
                })
                animator.start()
            }
        }

        /**
         * Below API 23 a change of direction requests a layout so onLayout recomputes the
         * indicator; later versions do nothing extra here.
         */
        override fun onRtlPropertiesChanged(layoutDirection: Int) {
            super.onRtlPropertiesChanged(layoutDirection)

            if (Build.VERSION.SDK_INT < 23) {
                if (mLayoutDirection != layoutDirection) {
                    requestLayout()
                    mLayoutDirection = layoutDirection
                }
            }
        }

        /**
         * Fixed mode with center gravity gives all tabs the widest visible tab's width when they
         * fit inside a 16 dp gutter on each side. E.g. 4 tabs, widest 200 px, width 1080, gutter
         * 48 px at density 3: 800 <= 984, so each becomes 200 px. Otherwise the layout switches to
         * fill gravity for good and updates params without requesting layout, since this runs
         * inside measure.
         */
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)

            if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
                return
            }
            if (mMode == MODE_FIXED && mTabGravity == GRAVITY_CENTER) {
                var remeasure = false
                var largestTabWidth = 0

                val count = childCount
                for (idx in 0 until count) { // First we'll find the widest tab
                    val child = getChildAt(idx)
                    if (child.visibility == View.VISIBLE) {
                        largestTabWidth = Math.max(largestTabWidth, child.measuredWidth)
                    }
                }

                if (largestTabWidth <= 0) { // If we don't have a largest child yet, skip until the
                    // next measure pass
                    return
                }

                val gutter = dpToPx(FIXED_WRAP_GUTTER_MIN_DP)
                if (largestTabWidth * childCount <= measuredWidth - gutter * 2) { // If the tabs fit within our width minus gutters, we will set all tabs to have
                    // the same width
                    for (i in 0 until childCount) {
                        val lp = getChildAt(i).layoutParams as LinearLayout.LayoutParams
                        if (lp.width != largestTabWidth || lp.weight != 0f) {
                            lp.width = largestTabWidth
                            lp.weight = 0f
                            remeasure = true
                        }
                    }
                } else { // If the tabs will wrap to be larger than the width minus gutters, we need
                    // to switch to GRAVITY_FILL
                    mTabGravity = GRAVITY_FILL
                    updateTabViews(false)
                    remeasure = true
                }

                if (remeasure) { // Now re-measure after our changes
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec)
                }
            }
        }

        /**
         * Tab bounds may have moved. A running animation restarts toward the stored position with
         * the remaining time, e.g. 300 ms at fraction 0.4 leaves 180 ms; otherwise the edges are
         * recomputed from the stored position and offset.
         */
        override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
            super.onLayout(changed, l, t, r, b)

            if (mIndicatorAnimator != null && mIndicatorAnimator!!.isRunning) { // If we're currently running an animation, lets update the indicator state
                // without affecting the current animation by instead restarting it
                mIndicatorAnimator!!.cancel()
                val duration = mIndicatorAnimator!!.duration
                animateIndicatorToPosition(
                    mSelectedPosition,
                    ((1f - mIndicatorAnimator!!.animatedFraction) * duration).roundToInt()
                )
            } else { // If we've been laid out, update the indicator position
                updateIndicatorPosition()
            }
        }

        /**
         * Drawn after the children so it sits above them. Without extra padding the indicator
         * covers the middle third of its bounds, e.g. a 300 px span is inset 100 px per side; with
         * extra padding that fixed inset is used. It is mSelectedIndicatorHeight tall, lifted 4 px
         * off the bottom, with 8 px corners clamped by createIndicatorPath.
         */
        override fun draw(canvas: Canvas) {
            super.draw(canvas)

            val indicatorLeft = mIndicatorLeft
            val indicatorRight = mIndicatorRight
            // Indicator at the bottom of the Tab strip
            if (indicatorLeft >= 0 && indicatorRight > indicatorLeft) {
                val paddingIndicatorWidth = (indicatorRight - indicatorLeft) / 3
                if (0 != mIndicatorExtraPadding) {
                    val corner = 4f
                    val surfaceIndicatorPath =
                        createIndicatorPath(
                            indicatorLeft + mIndicatorExtraPadding.toFloat(),
                            (height - mSelectedIndicatorHeight) - corner,
                            indicatorRight - mIndicatorExtraPadding.toFloat(),
                            height - corner,
                            8f,
                            8f,
                            false
                        ) //绘制轮廓
                    canvas.drawPath(surfaceIndicatorPath, mSelectedIndicatorPaint)
                } else {
                    val corner = 4f
                    val surfaceIndicatorPath =
                        createIndicatorPath(
                            indicatorLeft + paddingIndicatorWidth.toFloat(),
                            (height - mSelectedIndicatorHeight) - corner,
                            indicatorRight - paddingIndicatorWidth.toFloat(),
                            height - corner,
                            8f,
                            8f,
                            false
                        ) //绘制轮廓
                    canvas.drawPath(surfaceIndicatorPath, mSelectedIndicatorPaint)
                }
            }
        }

        /**
         * Create a rounded-rect path from (l1,t1) to (r1,b2), with corner radii r_left
         * (horizontal) and r_right (vertical), each limited to half of the width / height.
         * When movingRight is true, the bottom corners are square.
         */
        private fun createIndicatorPath(
            l1: Float,
            t1: Float,
            r1: Float,
            b2: Float,
            r_left: Float,
            r_right: Float,
            movingRight: Boolean
        ): Path {
            // Radii are clamped so opposite corners never overlap, e.g. a 6 px tall shape limits
            // the vertical radius to 3. The outline starts on the right edge just below the top
            // corner and its relative segments return exactly to that point before close().
            var rLeft = r_left
            var rRight = r_right
            val path = Path()

            if (rLeft < 0) rLeft = 0f
            if (rRight < 0) rRight = 0f

            val width = r1 - l1
            val height = b2 - t1

            if (rLeft > width / 2) rLeft = width / 2
            if (rRight > height / 2) rRight = height / 2

            val widthMinusCorners = width - 2 * rLeft
            val heightMinusCorners = height - 2 * rRight

            path.moveTo(r1, t1 + rRight)

            path.rQuadTo(0f, -rRight, -rLeft, -rRight)
            path.rLineTo(-widthMinusCorners, 0f)
            path.rQuadTo(-rLeft, 0f, -rLeft, rRight)

            path.rLineTo(0f, heightMinusCorners)

            if (movingRight) {
                path.rLineTo(0f, rRight)
                path.rLineTo(width, 0f)
                path.rLineTo(0f, -rRight)
            } else {
                path.rQuadTo(0f, rRight, rLeft, rRight)
                path.rLineTo(widthMinusCorners, 0f)
                path.rQuadTo(rLeft, 0f, rLeft, -rRight)
            }

            path.rLineTo(0f, -heightMinusCorners)
            path.close()

            return path
        }
    }


    /**
     * Rebuilds tabs only for the pager this layout is currently linked to; the identity check
     * ignores events from a pager it has since left.
     */
    private inner class AdapterChangeListener : ViewPager.OnAdapterChangeListener {
        private var mAutoRefresh = false

        override fun onAdapterChanged(
            viewPager: ViewPager,
            oldAdapter: PagerAdapter?,
            newAdapter: PagerAdapter?
        ) {
            if (this@RcTabLayout.mViewPager === viewPager) {
                setPagerAdapter(newAdapter, mAutoRefresh)
            }
        }

        fun setAutoRefresh(autoRefresh: Boolean) {
            mAutoRefresh = autoRefresh
        }
    }

    /**
     * Any data change or invalidation drops and re-creates every tab, then reselects the pager's
     * current item.
     */
    private inner class PagerAdapterObserver : DataSetObserver() {
        override fun onChanged() {

            this@RcTabLayout.populateFromPagerAdapter()
        }

        override fun onInvalidated() {
            this@RcTabLayout.populateFromPagerAdapter()
        }
    }


    companion object {

        /**
         * Shared by all instances and synchronized; holds up to 16 reset tabs.
         */
        private val POOL = Pools.SynchronizedPool<Tab>(16)
        /**
         * Compared against the integers read from the tabGravity and tabMode attributes in
         * initView.
         */
        internal val GRAVITY_FILL = 0
        internal var GRAVITY_CENTER = 1

        private val MODE_SCROLLABLE = 0
        internal var MODE_FIXED = 1

        /**
         * Heights in dp chosen by defaultHeight and converted to pixels in onMeasure.
         */
        private var TAB_HEIGHT_WITH_TEXT: Int = 72 // dp
        /**
         * Distance beyond the target where the indicator starts on non-adjacent jumps.
         */
        internal var TAB_MIN_WIDTH_DP: Int = 24 // dp
        private var TAB_HEIGHT_ICON_ONLY: Int = 48 // dp
        /**
         * Subtracted from the available width to get the default maximum tab width.
         */
        private var TAB_MAX_WIDTH_DP: Int = 56 // dp
        /**
         * Minimum gap kept on each side when centered fixed tabs are given equal widths.
         */
        internal var FIXED_WRAP_GUTTER_MIN_DP: Int = 16 // dp
        internal var TAB_GAP_DP: Int = 8 // dp

        /**
         * Marks an absent min or max width attribute.
         */
        private var UNSET = -1
        /**
         * Shared by the scroll animation and the indicator animation.
         */
        private var ANIMATION_DURATION_MS: Int = 300

        /**
         * Order matters: EMPTY_STATE_SET matches every state, so the selected entry must come
         * first or it would never be chosen.
         */
        private fun createTabTextColorStateList(defaultColor: Int, selectedColor: Int): ColorStateList {
            val states = arrayOf(SELECTED_STATE_SET, EMPTY_STATE_SET)
            val colors = intArrayOf(selectedColor, defaultColor)
            return ColorStateList(states, colors)
        }
    }

}
