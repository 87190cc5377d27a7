/*
 * Shows one comic's detail screen: a collapsing header, a pager with catalog and detail tabs, a
 * collect toggle and two continue-reading buttons. It starts from the comic, volumes and ids
 * carried by the intent. While it is resumed and has a positive id, it enqueues the info and
 * volume tasks, and the two EventBus subscribers handle their results on the main thread.
 * bindComic fills the header and looks up the stored bookshelf record off the main thread. It then
 * posts back to replace the comic field and set the continue button's tag, which the volume
 * subscriber and the continue listener both read. The app bar listener swaps the headers and
 * resizes the pager on each offset change.
 */
package com.selnedor.rc.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.selnedor.rc.R
import com.selnedor.rc.comic.list.ComicDetailPagerAdapter
import com.selnedor.rc.c.listeners.AppBarStateListener
import com.selnedor.rc.states.AnimationState
import com.selnedor.rc.core.BackgroundExecutor
import com.selnedor.rc.core.BaseActivity
import com.selnedor.rc.core.BookshelfDb
import com.selnedor.rc.custom.ui.CenteredToast
import com.selnedor.rc.data.dao.upsert
import com.selnedor.rc.data.api.ComicInfoTask
import com.selnedor.rc.data.api.ComicVolsTask
import com.selnedor.rc.data.event.ComicResponse
import com.selnedor.rc.data.event.ComicVolsResponse
import com.selnedor.rc.data.model.Comic
import com.selnedor.rc.data.model.ComicVols
import com.selnedor.rc.data.model.TabStyleModel
import com.selnedor.rc.util.Analytics
import com.selnedor.rc.util.DensityUtil
import com.selnedor.rc.util.DisplayUtil
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.yandex.metrica.YandexMetrica
import kotlinx.android.synthetic.main.activity_comic_info_style2.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ComicInfoStyle2Activity : BaseActivity() {

    /**
     * True only while the app bar is in the COLLAPSED state and false after any other handled
     * state; updatePagerHeight takes it as its expanding argument.
     */
    private var expanded = false
    /**
     * Zero or below means onResume fetches nothing and the screen shows only what the intent
     * carried.
     */
    private var comicInfoId: Long = 0 // 漫畫ID
    private var comic: Comic? = null // 漫畫
    /**
     * Zero means the volume subscriber falls back to the volume id stored on infoMoveToNext.
     */
    private var comicVolumeId: Long = 0 // vol ID
    /**
     * Non-empty after onCreate means the adapter got the intent's volumes, and the volume
     * subscriber does not replace them.
     */
    private var vols: ArrayList<ComicVols> = ArrayList() // vols list
    /**
     * Chosen by the adapter's selectVolume in the volume subscriber; null until a volume result
     * arrives.
     */
    private var currentVol: ComicVols? = null // 現在看的集數
    private lateinit var mComicInfoStyle2ViewPagerAdapter: ComicDetailPagerAdapter

    /**
     * Shared by infoMoveToNext and the toolbar continue button. The comic id comes from
     * infoStyle2Title's tag, which only bindComic sets, so a click before any comic is bound does
     * nothing.
     */
    private val continueClickListener = View.OnClickListener {
        infoStyle2Title.tag.let { tag ->
            if (tag is Long) {
                Analytics.logEvent(
                    "介紹頁",
                    "目錄詳情頁",
                    "繼續看"
                )
                // The reader gets the current volume only after a volume result has selected one.
                // Otherwise it opens at the saved volume id held by infoMoveToNext, if any.
                val intent = Intent(this, ComicReaderActivity::class.java).apply {
                    putExtra("ComicInfoId", tag)
                    (infoMoveToNext.tag as? Long)?.let { putExtra("ComicVolumeId", it) }
                    currentVol?.let {
                        putExtra("ComicVols", it)
                    }
                }
                startActivity(intent)
                // Closes this screen, so leaving the reader does not come back to it.
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comic_info_style2)
        // Both headers get the same top margin from DisplayUtil, so they sit at the same height
        // when one replaces the other.
        infoStyle2CollapsingHeader.apply {
            (layoutParams as? CollapsingToolbarLayout.LayoutParams)?.apply {
                topMargin = DisplayUtil.getHeaderTopMargin(this@ComicInfoStyle2Activity)
            }
        }

        infoStyle2ExpandedHeader.apply {
            (layoutParams as? CollapsingToolbarLayout.LayoutParams)?.apply {
                topMargin = DisplayUtil.getHeaderTopMargin(this@ComicInfoStyle2Activity)
            }
        }

        // 原本的傳遞資料
        comicInfoId = intent.getLongExtra("ComicInfoId", 0L)
        // Null when the extra is absent; bindComic then does nothing for it.
        comic = intent.getSerializableExtra("ComicInfo") as Comic? // 萬一comic已存在就直接塞到adapter
        comicVolumeId = intent.getLongExtra("ComicVolumeId", 0L)
        intent.getSerializableExtra("ComicVols")?.let {
            vols = it as ArrayList<ComicVols>
        }
        // Reverses the intent's volume order in place; an empty list stays empty.
        vols.reverse()

        bindComic(comic)
        infoMoveToNext.setOnClickListener(continueClickListener)

        infoStyle2AppbarLayout.addOnOffsetChangedListener(object : AppBarStateListener() {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, offset: Int) {
                super.onOffsetChanged(appBarLayout, offset)
                // Runs on every offset step, using whatever the expanded flag holds at that
                // moment.
                updatePagerHeight(offset, expanded)
            }

            override fun onStateChanged(appBarLayout: AppBarLayout, state: AnimationState, i: Int) {
                when (state) {
                    // EXPANDING and EXPANDED apply the same look: the expanded header and white
                    // tabs shown, the collapsed header and top image hidden.
                    AnimationState.EXPANDING -> {
                        rootView.setBackgroundColor(ContextCompat.getColor(this@ComicInfoStyle2Activity, R.color.info_expanded_bg))
                        infoStyle2CollapsingHeader.visibility = View.INVISIBLE
                        infoStyle2Tabs.setBackgroundColor(
                            ContextCompat.getColor(
                                this@ComicInfoStyle2Activity,
                                android.R.color.white
                            )
                        )
                        infoStyle2ExpandedHeader.visibility = View.VISIBLE
                        infoStyle2TopImg.visibility = View.INVISIBLE
                        expanded = false
                    }
                    // Only clears the flag; the views keep the look of the previous state until
                    // COLLAPSED is reached.
                    AnimationState.COLLAPSING -> {
                        expanded = false
                    }
                    AnimationState.EXPANDED -> {
                        rootView.setBackgroundColor(ContextCompat.getColor(this@ComicInfoStyle2Activity, R.color.info_expanded_bg))
                        infoStyle2CollapsingHeader.visibility = View.INVISIBLE
                        infoStyle2Tabs.setBackgroundColor(
                            ContextCompat.getColor(
                                this@ComicInfoStyle2Activity,
                                android.R.color.white
                            )
                        )
                        infoStyle2TopImg.visibility = View.INVISIBLE
                        infoStyle2ExpandedHeader.visibility = View.VISIBLE
                        expanded = false
                    }
                    // Fully collapsed: white page, transparent tabs, the collapsed header and top
                    // image shown. This is the only state that sets the flag to true.
                    AnimationState.COLLAPSED -> {
                        rootView.setBackgroundColor(ContextCompat.getColor(this@ComicInfoStyle2Activity, android.R.color.white))
                        infoStyle2Tabs.setBackgroundColor(
                            ContextCompat.getColor(
                                this@ComicInfoStyle2Activity,
                                android.R.color.transparent
                            )
                        )
                        infoStyle2ExpandedHeader.visibility = View.INVISIBLE
                        infoStyle2TopImg.visibility = View.VISIBLE
                        infoStyle2CollapsingHeader.visibility = View.VISIBLE
                        expanded = true
                    }
                    else -> {
                    }
                }
            }
        })

        infoStyle2ToolbarBack.setOnClickListener {
            finish()
        }

        // 設定viewpageAdapter
        val tabs = arrayListOf(
            resources.getString(R.string.uiViewPagerCatalog),
            resources.getString(R.string.uiViewPagerDetail)
        )

        // Tab order here fixes the page order: catalog first, then detail.
        mComicInfoStyle2ViewPagerAdapter = ComicDetailPagerAdapter(tabs, supportFragmentManager).also {
            // A comic and volumes taken from the intent are pushed into the adapter when there is
            // no id to fetch with, or when the intent carried volumes. Otherwise the network
            // results in the subscribers fill the adapter.
            if (comicInfoId <= 0 || vols.isNotEmpty()) {
                it.setComicAndVols(comic, vols)
            }
        }
        infoStyle2Pager.adapter = mComicInfoStyle2ViewPagerAdapter

        infoStyle2Tabs.setupWithViewPager(infoStyle2Pager)
        setupTabStyle(
            TabStyleModel(
                infoStyle2Tabs,
                resources.getColor(R.color.tab_active, null),
                resources.getColor(R.color.tab_in_active, null),
                resources.getColor(R.color.tab_in_active, null),
                DensityUtil.dpToPx(4),
                DensityUtil.dpToPx(70)
            )
        )

        /* 點收藏 */
        infoAddCollectionWrapper.setOnClickListener {
            // Ignored while no comic is held. Inside apply, this is the held Comic, so the flipped
            // selection is written to its inCollect and that same object is upserted.
            comic?.apply {
                infoAddCollectionImg.isSelected = !infoAddCollectionImg.isSelected
                inCollect = infoAddCollectionImg.isSelected
                infoAddCollection.text = resources.getString(if (inCollect) R.string.library_details_collected else R.string.library_details_banner_add_collect)
                Analytics.logEvent(
                    "介紹頁",
                    "目錄詳情頁",
                    "收藏"
                )
                // The bookshelf write runs on the background executor; the UI has already changed
                // before it finishes.
                BackgroundExecutor.execute {
                    BookshelfDb.getDatabase(this@ComicInfoStyle2Activity).getBookshelfDao().upsert(
                        this
                    )
                }
            }
        }

        infoStyle2ToolbarContinue.setOnClickListener(continueClickListener)

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetComicInfoResult(result: ComicResponse) {
        // A null comic in the response is ignored. Otherwise bindComic runs again, which repeats
        // the bookshelf lookup and can replace the comic field with the stored record.
        result.comic?.apply {
            mComicInfoStyle2ViewPagerAdapter.setComic(this)
            bindComic(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetComicVolsResult(result: ComicVolsResponse) {
        // The lambda parameter hides the field, so this.vols below is the list from the intent.
        result.volumes.let { vols ->
            if (this.vols.isEmpty()) {
                mComicInfoStyle2ViewPagerAdapter.setVols(vols)
            }
            // Used when the intent carried no volume id. The tag is only set after the bookshelf
            // lookup in bindComic finds a record; before that, or with no record, no volume is
            // selected.
            val id = if (comicVolumeId == 0L) infoMoveToNext.tag as? Long ?: 0L else comicVolumeId
            // The selected volume is what the continue listener hands to the reader.
            currentVol = mComicInfoStyle2ViewPagerAdapter.selectVolume(id)
        }
    }


    override fun onPause() {
        super.onPause()
        // Unregistering here means task results that come back while paused are not delivered to
        // this screen.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        YandexMetrica.pauseSession(this)
    }

    override fun onResume() {
        super.onResume()
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        YandexMetrica.resumeSession(this)
        // Without a positive id, neither task is enqueued and the screen keeps the intent data.
        if (comicInfoId <= 0) return
        // Both tasks are enqueued on every resume, so coming back to the screen fetches again.
        ComicInfoTask(comicInfoId).enqueue()
        ComicVolsTask(comicInfoId).enqueue()
    }

    /**
     * Pager height is the screen height less the status bar, the navigation bar when counted, and
     * a header. Example: 2000 px screen, 60 px status bar, 40 px navigation bar (not counted).
     * With expanding true and a 150 px collapsed header: 2000 - 210 = 1790. With expanding false,
     * a 500 px expanded header and offset -300: 2000 - (-300 + 560) = 1740.
     */
    private fun updatePagerHeight(offset: Int, expanding: Boolean) {
        val windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val displayMetrics = DisplayMetrics()
        val pager = infoStyle2Pager
        val layoutParams = pager.layoutParams
        // The navigation bar is counted only when its height is 60 or more.
        var statusBarHeight = DisplayUtil.statusBarHeight + (if (DisplayUtil.navigationBarHeight < 60) 0 else DisplayUtil.navigationBarHeight)
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT
        var space = if(expanding) {
            statusBarHeight += infoStyle2CollapsingHeader.height
            displayMetrics.heightPixels - statusBarHeight
        }
        else {
            statusBarHeight += infoStyle2ExpandedHeader.height
            // AppBarLayout offsets are zero or negative, so scrolling up adds height to the pager.
            displayMetrics.heightPixels - (offset + statusBarHeight)
        }
        layoutParams.height = space
        pager.layoutParams = layoutParams
        pager.requestLayout()
    }

    /**
     * A null comic leaves every view unchanged.
     */
    private fun bindComic(comic: Comic?) {
        comic?.apply {
            Glide.with(infoStyle2Cover).load(cover)
                .apply(
                    RequestOptions().transform(CenterCrop(), RoundedCorners(DensityUtil.dpToPx(5)))
                        .placeholder(R.drawable.ic_comic_book)
                        .error(R.drawable.ic_comic_book)
                )
                .into(infoStyle2Cover)

            infoStyle2CollapsingTitle.text = title
            infoStyle2Title.text = title
            // The comic id stored here is what the continue listener reads.
            infoStyle2Title.tag = id
            // Copies the text of the view with id infoTitle when the layout has one, then shows
            // the toast either way.
            infoStyle2Title.setOnLongClickListener{
                (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).apply {
                    findViewById<TextView>(R.id.infoTitle)?.let {
                        setPrimaryClip(ClipData.newPlainText("title clip", it.text))
                    }
                }
                CenteredToast.makeText(this@ComicInfoStyle2Activity, "标题已复制到剪贴簿", Toast.LENGTH_SHORT).show()
                return@setOnLongClickListener true
            }
            infoStyle2AuthorTitleName.text = author
            infoStyle2UpdateVolume.text = String.format("更新至%s", volume)

            // The lookup is by this comic's id and runs off the main thread; every view change is
            // posted back with runOnUiThread.
            BackgroundExecutor.execute {
                val recordComic = BookshelfDb.getDatabase(this@ComicInfoStyle2Activity).getBookshelfDao().getComic(this.id)
                // Without a stored record, the collection state and the continue buttons keep
                // their layout defaults, the continue button's tag stays unset, and the collect
                // toggle writes the comic shown.
                if (recordComic != null) {
                    runOnUiThread {
                        this@ComicInfoStyle2Activity.comic = recordComic // the collect toggle writes the stored record, also when opened from the history by id
                        infoAddCollectionWrapper.isSelected = recordComic.inCollect
                        infoAddCollection.text = if (recordComic.inCollect) resources.getString(R.string.library_details_collected) else resources.getString(R.string.library_details_banner_add_collect)
                        // A stored volume id above zero gives both buttons the resume text with
                        // the sequence number and puts the id on infoMoveToNext. Otherwise the tag
                        // is set to 0L, and the volume subscriber then selects with id 0.
                        if (recordComic.currentVolId > 0L) {
                            infoMoveToNext.text = String.format("繼續看第%s話", recordComic.currentVolSeq)
                            infoMoveToNext.tag = recordComic.currentVolId

                            infoStyle2ToolbarContinue.text = String.format("繼續看第%s話", recordComic.currentVolSeq)
                        } else {
                            infoMoveToNext.text = String.format("免費閱讀")
                            infoMoveToNext.tag = 0L

                            infoStyle2ToolbarContinue.text = String.format("免費閱讀")
                        }
                    }
                } else {
                    runOnUiThread { this@ComicInfoStyle2Activity.comic = this }
                }
            }
        }
    }
}
