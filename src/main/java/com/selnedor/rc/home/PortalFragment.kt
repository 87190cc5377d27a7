/*
 * Hosts a two-page pager with a tab strip under a header whose background and divider fade in as
 * the page content scrolls. The pager adapter reports scroll offsets through onOffsetScrolled,
 * which applies an alpha and stores it in headerAlpha. The page-change listener replays that alpha
 * on page 0 and forces an opaque collapsed header on other pages. A Flag event sets bannerLoaded,
 * and while it is false both scroll paths return early and the header stays opaque and collapsed.
 * The fragment is on the EventBus only between onResume and onPause, so flags posted while it is
 * paused are not delivered here.
 */
package com.selnedor.rc.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import com.selnedor.rc.R
import com.selnedor.rc.comic.list.HomePagerAdapter
import com.selnedor.rc.c.listeners.OffsetListener
import com.selnedor.rc.core.BaseFragment
import com.selnedor.rc.core.GlideUtils
import com.selnedor.rc.custom.ui.RcTabLayout
import com.selnedor.rc.http.util.Flag
import com.selnedor.rc.util.DensityUtil
import com.selnedor.rc.util.DisplayUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PortalFragment : BaseFragment(), OffsetListener {
    private lateinit var mPortalViewPagerAdapter: HomePagerAdapter
    /**
     * Read in onCreateView and used as the header's top padding so its content sits below the
     * status bar.
     */
    private var statusBarHeight = 0
    /**
     * Last alpha applied by onOffsetScrolled, from 0 to 255; replayed when the pager scrolls back
     * to page 0.
     */
    private var headerAlpha = 0
    /**
     * Starts true; when false, scroll-driven fading and style switching are skipped.
     */
    private var bannerLoaded = true
    /**
     * Records which style is applied so onOffsetScrolled does not reload the icon and tab colours
     * on every scroll event past the threshold.
     */
    private var headerState = HEADER_STATE_EXPANDED
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setToolbar(null)
        // Measured here, before the view exists, because onViewCreated needs it for padding.
        statusBarHeight = DisplayUtil.getStatusBarHeight(requireContext())
        return inflater.inflate(R.layout.fragment_portal, container, false)
    }

    override fun onPause() {
        super.onPause()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onResume() {
        super.onResume()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ConstraintLayout>(R.id.controlHeader).setPadding(0, statusBarHeight, 0, 0)
        requireView().findViewById<ImageView>(R.id.portalSearchBtn).setOnClickListener(searchClickListener)
        val chosenTitle = resources.getString(R.string.uiViewPagerChosen)
        val topicTitle = resources.getString(R.string.uiViewPagerTopic)
        val titles: ArrayList<String> = arrayListOf(chosenTitle, topicTitle)
        // Tab titles are passed in this order: the chosen page first, then the topic page.
        mPortalViewPagerAdapter = HomePagerAdapter(titles, childFragmentManager)
        // Registering this fragment lets the adapter's pages call back into onOffsetScrolled.
        mPortalViewPagerAdapter.setListener(this)
        requireView().findViewById<ViewPager>(R.id.portalViewpager).adapter = mPortalViewPagerAdapter
        requireView().findViewById<ViewPager>(R.id.portalViewpager).addOnPageChangeListener(pageChangeListener)
        (requireView().findViewById(R.id.tabs) as RcTabLayout).setupWithViewPager(requireView().findViewById(R.id.portalViewpager) as ViewPager)
        // Tabs start with a white indicator, matching the expanded value headerState starts with.
        styleTabs(requireView().findViewById(R.id.tabs) as RcTabLayout, resources.getColor(R.color.white, null))

        requireView().findViewById<ImageView>(R.id.portalSearchBtn).setOnClickListener(searchClickListener)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBannerFlagNotify(result: Flag) {
        // The true branch leaves the header alpha as the last scroll set it and only restores the
        // expanded style.
        if (result.value) {
            bannerLoaded = true
            applyExpandedStyle()
        } else {
            bannerLoaded = false
            applyCollapsedStyle()
            // The scroll callbacks return early while bannerLoaded is false, so both backgrounds
            // are set fully opaque (255) here and stay that way.
            requireView().findViewById<ConstraintLayout>(R.id.controlHeader).background.alpha = MAX_SCROLL_OFFSET
            requireView().findViewById<View>(R.id.portalDivider).background.alpha = MAX_SCROLL_OFFSET
        }
    }

    /**
     * Expanded style: white search icon, white tab text for both colours, white indicator, hidden
     * divider.
     */
    private fun applyExpandedStyle() {
        headerState = HEADER_STATE_EXPANDED
        GlideUtils.with(requireView().findViewById<ImageView>(R.id.portalSearchBtn))
                .load(R.drawable.search)
                .applyOptions()
                .into(requireView().findViewById<ImageView>(R.id.portalSearchBtn))
        requireView().findViewById<RcTabLayout>(R.id.tabs).setTabTextColorsPair(resources.getColor(R.color.white, null), resources.getColor(R.color.white, null))
        styleTabs(requireView().findViewById(R.id.tabs) as RcTabLayout, resources.getColor(R.color.white, null))
        requireView().findViewById<View>(R.id.portalDivider).visibility = View.INVISIBLE
    }

    /**
     * Collapsed style: grey search icon, tab text colours black_12 and colorAccent, accent
     * indicator, visible divider.
     */
    private fun applyCollapsedStyle() {
        headerState = HEADER_STATE_COLLAPSED
        GlideUtils.with(requireView().findViewById<ImageView>(R.id.portalSearchBtn))
                .load(R.drawable.search_grey)
                .applyOptions()
                .into(requireView().findViewById<ImageView>(R.id.portalSearchBtn))
        requireView().findViewById<RcTabLayout>(R.id.tabs).setTabTextColorsPair(resources.getColor(R.color.black_12, null), resources.getColor(R.color.colorAccent, null))
        styleTabs(requireView().findViewById(R.id.tabs) as RcTabLayout, resources.getColor(R.color.colorAccent, null))
        requireView().findViewById<View>(R.id.portalDivider).visibility = View.VISIBLE
    }

    // Only the first page lets the header follow the stored scroll alpha; other pages keep it opaque.
    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            val background = requireView().findViewById<ConstraintLayout>(R.id.controlHeader).background
            val mPortalDividerBG = requireView().findViewById<View>(R.id.portalDivider).background
            if (!bannerLoaded) {
                return
            }
            when (position) {
                0 -> {
                    // For example, a stored alpha of 230 is above 200 and gives the collapsed
                    // style, while 150 gives the expanded style with a partly transparent header.
                    if (headerAlpha > MAX_EXPAND_OFFSET) {
                        applyCollapsedStyle()
                    } else {
                        applyExpandedStyle()
                    }
                    background.alpha = headerAlpha
                    mPortalDividerBG.alpha = headerAlpha
                }
                else -> {
                    // This runs on every scroll callback for later pages, reapplying the collapsed
                    // style each time.
                    applyCollapsedStyle()
                    background.alpha = MAX_SCROLL_OFFSET
                    mPortalDividerBG.alpha = MAX_SCROLL_OFFSET
                }
            }
        }
        override fun onPageScrollStateChanged(state: Int) {}
        override fun onPageSelected(position: Int) {}
    }

    // Fades the header in with the scroll offset and switches to the collapsed style past MAX_EXPAND_OFFSET.
    override fun onOffsetScrolled(offset: Float) {
        val background = requireView().findViewById<ConstraintLayout>(R.id.controlHeader).background
        val mPortalDividerBG = requireView().findViewById<View>(R.id.portalDivider).background
        if (!bannerLoaded) {
            return
        }
        // toInt truncates, so an offset of 200.9 becomes 200, which is not above 200 and falls to
        // the last branch.
        if (offset.toInt() > MAX_EXPAND_OFFSET) {
            if (headerState != HEADER_STATE_COLLAPSED) {
                applyCollapsedStyle()
            }
            // Past the threshold the alpha jumps straight to 255, so an offset of 201 already
            // gives a fully opaque header.
            background.alpha = MAX_SCROLL_OFFSET
            mPortalDividerBG.alpha = MAX_SCROLL_OFFSET
        } else if (offset.toInt() == MIN_OFFSET) {
            // Only an offset of exactly 0 restores the expanded style; offsets from 1 to 200 keep
            // whichever style was last applied.
            applyExpandedStyle()
            background.alpha = offset.toInt()
            mPortalDividerBG.alpha = offset.toInt()
        } else {
            // The offset itself is used as the alpha, so an offset of 120 gives alpha 120.
            background.alpha = offset.toInt()
            mPortalDividerBG.alpha = offset.toInt()
        }
        // The stored value is read back from the drawable, so it is the alpha actually applied.
        headerAlpha = background.alpha
    }

    private fun styleTabs(tabLayout: RcTabLayout, indicatorColor: Int) {
        tabLayout.setSelectedTabIndicatorColor(indicatorColor)
        // The indicator height of 4 dp is converted to pixels for the current density.
        tabLayout.setSelectedTabIndicatorHeight(DensityUtil.dpToPx(TAB_INDICATOR_HEIGHT))
        setTabPadding(tabLayout, TAB_EDGE_SPACE, TAB_INNER_SPACE)
    }

    private fun setTabPadding(tabLayout: RcTabLayout, startPadding: Int, middlePadding: Int) {
        // The first child is expected to be the strip that holds one view per tab; if it is not a
        // ViewGroup, nothing is changed.
        val slidingTabStrip = tabLayout.getChildAt(0)
        if (slidingTabStrip is ViewGroup) {
            val tabCount = slidingTabStrip.childCount
            for (i in 0 until tabCount) {
                val tabView = slidingTabStrip.getChildAt(i)
                // Clearing the minimum width and horizontal padding lets each tab's width follow
                // its content plus the margins set below.
                tabView.minimumWidth = 0
                tabView.setPadding(0, tabView.paddingTop, 0, tabView.paddingBottom)
                if (tabView.layoutParams is MarginLayoutParams) {
                    val layoutParams = tabView.layoutParams as MarginLayoutParams
                    // The first tab gets the edge space on its left and half the inner space on
                    // its right, the last tab is mirrored, and middle tabs get half on each side.
                    // With edge 16 and inner 24 this gives 16/12, 12/12 and 12/16. A single tab
                    // matches only the first branch.
                    when (i) {
                        0 -> setMargins(layoutParams, startPadding, middlePadding / 2)
                        tabCount - 1 -> setMargins(layoutParams, middlePadding / 2, startPadding)
                        else -> setMargins(layoutParams, middlePadding / 2, middlePadding / 2)
                    }
                }
            }
            // A new layout pass is needed for the changed margins to take effect.
            tabLayout.requestLayout()
        }
    }

    private fun setMargins(layoutParams: MarginLayoutParams, left: Int, right: Int) {
        layoutParams.leftMargin = left
        layoutParams.rightMargin = right
    }

    companion object {
        /**
         * Highest drawable alpha, which makes the background fully opaque.
         */
        private const val MAX_SCROLL_OFFSET = 255
        private const val MIN_OFFSET = 0
        /**
         * Scroll offset above which the header switches to the collapsed style.
         */
        private const val MAX_EXPAND_OFFSET = 200

        private const val TAB_EDGE_SPACE = 0
        private const val TAB_INNER_SPACE = 0
        private const val TAB_INDICATOR_HEIGHT = 4

        private const val HEADER_STATE_EXPANDED = 1
        private const val HEADER_STATE_COLLAPSED = 2
    }
}
