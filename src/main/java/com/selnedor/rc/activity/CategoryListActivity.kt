/*
 * Shows one category's comics in a pager with three tabs. The category id and title come from the
 * launching Intent's "CateID" and "CateTitle" extras. The title is shown in the header and passed,
 * with the id and tab labels, to CategoryPagerAdapter, whose pages the RcTabLayout mirrors.
 * onResume logs a screen view that includes the title, and the back image acts like the system
 * back key.
 */
package com.selnedor.rc.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import com.selnedor.rc.R
import com.selnedor.rc.comic.list.CategoryPagerAdapter
import com.selnedor.rc.core.BaseActivity
import com.selnedor.rc.custom.ui.RcTabLayout
import com.selnedor.rc.data.model.TabStyleModel
import com.selnedor.rc.util.Analytics
import com.selnedor.rc.util.DensityUtil
import com.selnedor.rc.util.DisplayUtil
import com.yandex.metrica.YandexMetrica

class CategoryListActivity: BaseActivity() {
    private lateinit var pagerAdapter: CategoryPagerAdapter
    private var categoryId :Long = 0
    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category_list)
        // Push the header below the status bar
        val statusBarHeight = DisplayUtil.getStatusBarHeight(this)
        // as? yields null when the header's params are not ConstraintLayout params, and in that
        // case no margin is applied.
        var params = (findViewById<ConstraintLayout>(R.id.cateListHeader).layoutParams as? ConstraintLayout.LayoutParams)
        // The params object is changed in place. Because this runs in onCreate before the first
        // layout pass, the new margin is used when the header is first measured.
        params?.apply {
            topMargin = statusBarHeight
        }
        // Falls back to 0 when the extra is absent.
        categoryId = this.intent.getLongExtra("CateID", 0)
        findViewById<TextView>(R.id.cateListTxt).setText(this.intent.getStringExtra("CateTitle"))
        // The order of these labels sets the order of the tabs.
        var tabs: ArrayList<String> =arrayListOf(
            resources.getString(R.string.uiViewPagerHot),
            resources.getString(R.string.uiViewPagerUpdate),
            resources.getString(R.string.uiViewPagerFinish)
            )
        // The title is read back from the header view, so the adapter gets the same text the user
        // sees.
        pagerAdapter= CategoryPagerAdapter(
            tabs,
            findViewById<TextView>(R.id.cateListTxt).text.toString(),
            categoryId,
            supportFragmentManager
        )
        findViewById<ViewPager>(R.id.cateDetailViewpager).adapter = pagerAdapter
        // Links the tabs to the pager, so tab titles and selection follow the adapter's pages.
        findViewById<RcTabLayout>(R.id.cateListTabs).setupWithViewPager(findViewById<ViewPager>(R.id.cateDetailViewpager))
        setupTabStyle(TabStyleModel(findViewById<RcTabLayout>(R.id.cateListTabs),
            resources.getColor(R.color.theme_purple_dark, null),
            resources.getColor(R.color.gray_first, null),
            resources.getColor(R.color.gray_first, null),
            DensityUtil.dpToPx( 4), 0
        ))
        findViewById<ImageView>(R.id.cateListBackBtn).setOnClickListener(object: android.view.View.OnClickListener{
            override fun onClick(p0: View?) {
                onBackPressed()
            }

        })
    }
    override fun onPause() {
        super.onPause()
        YandexMetrica.pauseSession(this)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to this screen logs another view for the same
        // category.
        Analytics.logScreen("分類列表_分類詳細_"+findViewById<TextView>(R.id.cateListTxt).text,
            this@CategoryListActivity)
        YandexMetrica.resumeSession(this)
    }
}
