/*
 * Gives each screen a transparent status bar, laid out under it, from onCreate onward. While the
 * activity is resumed it listens on the default EventBus. When a TaskHolder is posted there, it
 * shows a NetworkFailureDialog with that holder's task queue, replacing any dialog already open.
 * Subclasses also get a tab styling helper, which first sets colours and the indicator on the tab
 * layout and then rewrites each tab's padding and margins. Two keyboard helpers hide the soft
 * input.
 */
package com.selnedor.rc.core

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import com.selnedor.rc.custom.ui.RcTabLayout
import com.selnedor.rc.data.model.TabStyleModel
import com.selnedor.rc.http.util.TaskHolder
import com.selnedor.rc.dialog.NetworkFailureDialog
import com.selnedor.rc.util.px
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseActivity : AppCompatActivity() {
    /**
     * Keeps the open dialog so that the next notice can dismiss it before showing its own.
     */
    private var errorDialog: NetworkFailureDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTransparentStatusBar()
    }

    /**
     * Events reach this method only between onResume and onPause, because registration happens
     * there, and it runs on the main thread so it can show the dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNetworkErrorNotify(notify: TaskHolder) {
        // An existing dialog is closed; a new one shows the new tasks
        errorDialog?.dismiss()
        errorDialog = NetworkFailureDialog()
            .withTaskQueue(notify.queue)

        errorDialog?.show(supportFragmentManager.beginTransaction(), "dialog")
    }

    override fun onResume() {
        super.onResume()
        // The check is needed because EventBus raises an error when the same subscriber registers
        // twice, and onResume can run many times.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onPause() {
        super.onPause()
        // Because of this, notices posted while the activity is paused never reach it and show no
        // dialog here.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
    }

    protected fun setupTabStyle(tabStyleModel: TabStyleModel) {
        tabStyleModel.tabsLayout.apply {
            setTabTextColorsPair(
                    tabStyleModel.selectedTextColor,
                    tabStyleModel.unselectedTextColor)

            setSelectedTabIndicatorColor(tabStyleModel.tabIndicatorColor)
            setSelectedTabIndicatorHeight(tabStyleModel.tabIndicatorHeight)
            setIndicatorExtraPadding(tabStyleModel.indicatorExtraPadding)
        }

        // The padding pass runs after the colours and indicator are set, and both margin sizes are
        // 24.px().
        applyTabPadding(tabStyleModel.tabsLayout, 24.px(), 24.px())
    }

    protected fun setTransparentStatusBar() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // The status bar colour only takes effect with this flag set and the translucent flag
        // cleared.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        // With these flags the content draws under the status bar, and the system insets stay
        // steady when bars show or hide.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }

    private fun applyTabPadding(tabLayout: RcTabLayout, startPadding: Int, endPadding: Int) {
        // The first child is taken to be the strip of tab views. If it is not a ViewGroup, nothing
        // changes.
        val tabStrip = tabLayout.getChildAt(0)
        if (tabStrip is ViewGroup) {
            val tabStripChildCount = tabStrip.childCount
            for (i in 0 until tabStripChildCount) {
                val child = tabStrip.getChildAt(i)
                // Min width and side padding are cleared so that only the margins set below space
                // the tabs.
                child.minimumWidth = 0
                child.setPadding(0, child.paddingTop, 0, child.paddingBottom)
                if (child.layoutParams is ViewGroup.MarginLayoutParams) {
                    val itemMarginLayoutParams = child.layoutParams as ViewGroup.MarginLayoutParams
                    // The first tab gets left start and right end, the last tab gets left end and
                    // right start, and the rest get end on both sides. With 24 and 24, every tab
                    // gets 24 on each side. A single tab matches the 0 branch first.
                    when (i) {
                        0 -> setTabMargins(itemMarginLayoutParams, startPadding, endPadding)
                        tabStripChildCount - 1 -> setTabMargins(
                                itemMarginLayoutParams,
                                endPadding, startPadding)
                        else -> setTabMargins(itemMarginLayoutParams, endPadding, endPadding)
                    }
                }
            }
            // The margin changes are made on the existing params and apply only after this new
            // layout pass.
            tabLayout.requestLayout()
        }
    }

    private fun setTabMargins(layoutParams: ViewGroup.MarginLayoutParams, leftMargin: Int,
                              rightMargin: Int) {
        layoutParams.leftMargin = leftMargin
        layoutParams.rightMargin = rightMargin
    }

    fun hideKeyboardFromFocus() {
        // Does nothing when no view holds focus.
        currentFocus?.let { hideKeyboard(it) }
    }

    /**
     * If the service is not an InputMethodManager, the safe cast yields null and nothing happens.
     */
    fun hideKeyboard(view: View) {
        (getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
