/*
 * Hosts the main screen: four bottom drawer items each swap one fragment into the main container,
 * an optional toolbar view can sit above it, and back presses either pop the fragment back stack
 * or need a second press to leave. Every tab change, including the first one in onCreate, goes
 * through the same click listener, which logs the tab, replaces the fragment and moves the
 * selected state. selectedDrawerItem and backPressArmed are the only state kept between calls.
 */
package com.selnedor.rc.activity

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.selnedor.rc.R
import com.selnedor.rc.core.BaseActivity
import com.selnedor.rc.core.BaseFragment
import com.selnedor.rc.custom.ui.CenteredToast
import com.selnedor.rc.custom.ui.DrawerItem
import com.selnedor.rc.custom.ui.common.Marker
import com.selnedor.rc.home.BookshelfTabsFragment
import com.selnedor.rc.home.CategoryFragment
import com.selnedor.rc.home.MemberFragment
import com.selnedor.rc.home.PortalFragment
import com.selnedor.rc.util.Analytics
import com.selnedor.rc.util.DisplayUtil
import com.yandex.metrica.YandexMetrica

class MainFrameActivity : BaseActivity() {

    /**
     * Set by a first back press when the back stack is empty, and cleared after 2000 ms or by the
     * second press.
     */
    private var backPressArmed: Boolean = false
    /**
     * The drawer item whose fragment is showing; it is null until the first tab is picked, so the
     * first click is never skipped.
     */
    private var selectedDrawerItem: DrawerItem? = null
    private val navClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            // Clicking the tab that is already selected does nothing, not even the fragment class
            // check.
            if (selectedDrawerItem == v)
                return
            updateBottomNavColors()
            // Each branch looks the items up again and compares by identity. A view matching none
            // gives null, which leaves the selection unchanged, though the colours and the bottom
            // bar have already been reset.
            val mainFragment = when (v) {
                findViewById<DrawerItem>(R.id.navDrawerBookshelf) -> {
                    Analytics.logEvent("首頁toolbar", "書架", null)
                    BookshelfTabsFragment()
                }
                findViewById<DrawerItem>(R.id.navDrawerPortal) -> {
                    Analytics.logEvent("首頁toolbar", "首頁", null)
                    PortalFragment()
                }
                findViewById<DrawerItem>(R.id.navDrawerCategory) -> {
                    Analytics.logEvent("首頁toolbar", "分頁", null)
                    CategoryFragment()
                }
                findViewById<DrawerItem>(R.id.navDrawerMember) -> {
                    MemberFragment()
                }
                else -> null
            }
            findViewById<LinearLayout>(R.id.bottomNavDrawer).visibility = View.VISIBLE
            if (mainFragment == null) return
            replaceFragment(mainFragment)
            // The old item is deselected before the new one is stored, so only one item shows as
            // selected.
            selectedDrawerItem?.isSelected = false
            selectedDrawerItem = v as? DrawerItem
            selectedDrawerItem?.isSelected = true

        }
    }

    /**
     * Empties and hides the toolbar area first, so passing null or a Marker that is not a
     * ViewGroup leaves no toolbar at all; only a ViewGroup is sized to fill the area and shown.
     */
    fun setToolbar(view: Marker?) {
        findViewById<FrameLayout>(R.id.toolbarWrapper).removeAllViews()
        findViewById<FrameLayout>(R.id.toolbarWrapper).visibility = View.GONE
        if (view == null) return
        if (view !is ViewGroup) return
        findViewById<FrameLayout>(R.id.toolbarWrapper).visibility = View.VISIBLE
        view.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        ).also {
            it.gravity = Gravity.CENTER
        }
        findViewById<FrameLayout>(R.id.toolbarWrapper).addView(view)
    }

    /**
     * Returns the first visible fragment in the manager's list, or null when none is visible.
     */
    private fun getVisibleFragment(): Fragment? {
        val fragments = supportFragmentManager.fragments
        for (fragment in fragments)
            if (fragment.isVisible) return fragment
        return null
    }

    /**
     * Skips the transaction when the visible fragment has the same class name, so a tab is not
     * rebuilt. The replace is not added to the back stack, so a back press does not return to the
     * previous tab.
     */
    private fun replaceFragment(fragment: BaseFragment) {
        getVisibleFragment()?.let {
            if (it.javaClass.name == fragment.javaClass.name)
                return
        }
        supportFragmentManager.beginTransaction()
            .replace(R.id.mainContainer, fragment)
            .commit()
    }

    override fun onResume() {
        super.onResume()
        YandexMetrica.resumeSession(this)
    }

    override fun onPause() {
        super.onPause()
        YandexMetrica.pauseSession(this)
    }

    private fun updateBottomNavColors() {
        findViewById<View>(R.id.bottomNavDrawerLine)
            .setBackgroundColor(resources.getColor(R.color.nav_divider))
        findViewById<LinearLayout>(R.id.bottomNavDrawer)
            .setBackgroundColor(Color.TRANSPARENT)
    }

    override fun onCreate(sis: Bundle?) {
        super.onCreate(sis)
        setContentView(R.layout.activity_main_frame)
        // The toolbar area is pushed below the status bar, but only when its layout params are the
        // ConstraintLayout kind.
        val statusBarHeight = DisplayUtil.getStatusBarHeight(this)
        (findViewById<FrameLayout>(R.id.toolbarWrapper).layoutParams as? ConstraintLayout.LayoutParams)
            ?.also {
                it.topMargin = statusBarHeight
            }

        findViewById<DrawerItem>(R.id.navDrawerBookshelf).setOnClickListener(navClickListener)
        findViewById<DrawerItem>(R.id.navDrawerPortal).setOnClickListener(navClickListener)
        findViewById<DrawerItem>(R.id.navDrawerCategory).setOnClickListener(navClickListener)
        findViewById<DrawerItem>(R.id.navDrawerMember).setOnClickListener(navClickListener)
        // Must run after the listeners are attached, since the portal tab is opened by a simulated
        // click.
        selectTab(1)
        Analytics.logScreen("首頁", this)
    }

    /**
     * 0: bookshelf, 1: portal, 2: category, 3: member
     */
    fun selectTab(index: Int) {
        // Indexes outside 0 to 3 fall through and do nothing.
        when (index) {
            0 -> findViewById<DrawerItem>(R.id.navDrawerBookshelf).performClick()
            1 -> findViewById<DrawerItem>(R.id.navDrawerPortal).performClick()
            2 -> findViewById<DrawerItem>(R.id.navDrawerCategory).performClick()
            3 -> findViewById<DrawerItem>(R.id.navDrawerMember).performClick()
        }
    }

    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            // Pops the top entry, and anything above it, by its id, then shows the bottom bar
            // again.
            val entry = supportFragmentManager.getBackStackEntryAt(supportFragmentManager.backStackEntryCount - 1)
            supportFragmentManager.popBackStack(entry.id, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            findViewById<LinearLayout>(R.id.bottomNavDrawer).visibility = View.VISIBLE
        } else if (!backPressArmed) {
            backPressArmed = true
            CenteredToast.makeText(this, R.string.exit_hint).show()
            // a second back press within two seconds leaves the screen
            Handler(Looper.getMainLooper()).postDelayed({
                backPressArmed = false
            }, 2000)
        } else {
            backPressArmed = false
            super.onBackPressed()
        }
    }

}
