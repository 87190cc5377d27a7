/*
 * Shows a comic's pages in a scrollable image list with a volume catalog, a page seek bar and
 * tap-to-toggle controls. The comic id and an optional start volume come from the launching
 * intent. A background task loads the bookshelf record, which later volume changes are written
 * back to. Catalog and image results arrive through EventBus subscribers, registered in onResume
 * and unregistered in onPause. The catalog, pull-to-refresh and page-end listeners set loadTarget
 * and currentVols, and onDownloadVolImageResult reads both to decide where incoming images go and
 * which volume they are tagged with.
 */
package com.selnedor.rc.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.GestureDetectorCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selnedor.rc.R
import com.selnedor.rc.comic.ViewAnimationHelper
import com.selnedor.rc.imaging.ImagePipelineConfigProvider
import com.selnedor.rc.imaging.PipelineFactoryProvider
import com.selnedor.rc.comic.list.ComicVolsAdapter
import com.selnedor.rc.comic.list.ReaderImageAdapter
import com.selnedor.rc.c.listeners.PageSelectListener
import com.selnedor.rc.c.listeners.VolumesListener
import com.selnedor.rc.states.PanelSection
import com.selnedor.rc.core.AdManager
import com.selnedor.rc.core.AppConfigHolder
import com.selnedor.rc.core.BackgroundExecutor
import com.selnedor.rc.core.BaseActivity
import com.selnedor.rc.core.BookshelfDb
import com.selnedor.rc.core.GlideUtils
import com.selnedor.rc.core.PreferenceHolder
import com.selnedor.rc.custom.ui.CenteredToast
import com.selnedor.rc.custom.ui.CustomSwipeRefreshLayout
import com.selnedor.rc.custom.ui.IndicatorView
import com.selnedor.rc.custom.ui.MessageToast
import com.selnedor.rc.custom.ui.SpacingItemDecoration
import com.selnedor.rc.data.api.ComicVolsTask
import com.selnedor.rc.data.dao.upsert
import com.selnedor.rc.data.event.ComicVolsResponse
import com.selnedor.rc.data.event.StatusResponse
import com.selnedor.rc.data.event.VolumeImagesResponse
import com.selnedor.rc.data.model.Comic
import com.selnedor.rc.data.model.ComicVols
import com.selnedor.rc.dialog.AdUnlockDialog
import com.selnedor.rc.dialog.MessageDialog
import com.selnedor.rc.dialog.ReportDialog
import com.selnedor.rc.util.Analytics
import com.selnedor.rc.util.DensityUtil
import com.selnedor.rc.util.DisplayUtil
import com.facebook.imagepipeline.core.ImagePipelineFactory
import com.mintegral.msdk.out.RewardVideoListener
import com.warkiz.widget.IndicatorSeekBar
import com.warkiz.widget.OnSeekChangeListener
import com.warkiz.widget.SeekParams
import com.yandex.metrica.YandexMetrica
import kotlinx.android.synthetic.main.activity_comic_reader.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.lang.ref.SoftReference

class ComicReaderActivity : BaseActivity() {
    /**
     * Comic id from the "ComicInfoId" extra; 0L when the extra is absent. It keys the bookshelf
     * row and every catalog request.
     */
    private var comicInfoId: Long = 0L
    /**
     * Bookshelf record, assigned by HistoryRecordTask on a background thread. It stays null until
     * that task finishes, or for good if no row exists, and while null the collect toggles and
     * saveCurrentVolume skip their saves.
     */
    private var comic: Comic? = null
    /**
     * Volume id from the intent. It is used to pick the start volume in the first catalog result
     * only when currentVols matches nothing there.
     */
    private var comicVolumeId: Long = 0L
    /**
     * Volume the next VolumeImagesResponse is tagged with. It is set from the intent extra,
     * catalog taps, refresh, the page-end listener and the first catalog result.
     */
    private var currentVols: ComicVols? = null
    /**
     * True means the sort indicator shows reversed order. Every catalog tab switch resets it to
     * true, and the sort button toggles it.
     */
    private var catalogReversed: Boolean = true
    private var horizontalReading: Boolean = true
    /**
     * Shared by the tap listener, which toggles it, and the scroll listener, which clears it.
     * animateControls reads it to choose slide-in or slide-out.
     */
    private var controlsVisible: Boolean = false
    private var catalogVisible: Boolean = false
    /**
     * Placement of the next image response: HEADER prepends, BODY replaces the list, FOOTER
     * appends.
     */
    private var loadTarget: PanelSection = PanelSection.BODY
    /**
     * First visible adapter position, clamped to 0 when RecyclerView reports NO_POSITION (-1).
     */
    private var currentPage: Int = 0
    /**
     * Adapter position last seen by the scroll listener. Paired with pageOffset, it lets the seek
     * bar turn a page number into a position.
     */
    private var currentPosition: Int = 0
    // Page number of the item at currentPosition
    private var pageOffset: Int = 1
    /**
     * Three catalog series filled by ComicVolsResponse.index 0, 1 and 2, shown by catalogTag1,
     * catalogTag2 and catalogTag3 respectively.
     */
    private var catalogSeriesList: ArrayList<ArrayList<ComicVols>> = arrayListOf(ArrayList(), ArrayList(), ArrayList())
    /**
     * Built in setupReader and shared with the adapter's controller supplier. Its caches are
     * cleared in onDestroy.
     */
    private lateinit var imagePipelineFactory: ImagePipelineFactory
    /**
     * Created only when the index-0 catalog result arrives; until then the report button does
     * nothing.
     */
    private var reportDialog: ReportDialog? = null
    /**
     * Tab currently marked selected. A repeated click on it is ignored.
     */
    private var selectedCatalogTag: View? = null
    private lateinit var addCollectDialog: MessageDialog
    private lateinit var catalogAdapter: ComicVolsAdapter
    private lateinit var seekbarIndicator: IndicatorView
    /**
     * Replaced on every updateReadingModeView call, so the scroll and seek code must read this
     * field rather than keep an older manager.
     */
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var readerAdapter: ReaderImageAdapter

    /**
     * Runs on BackgroundExecutor. It loads the comic row, posts the collect label to the UI
     * thread, sets showHistory, upserts the row and reports a reading event. The comic field is
     * assigned only after all of that, so UI handlers see null until the task ends.
     */
    private inner class HistoryRecordTask : () -> Unit {
        override fun invoke() {
            val comic = BookshelfDb.getDatabase(this@ComicReaderActivity).getBookshelfDao().getComic(comicInfoId)
            comic?.let { record ->
                runOnUiThread(CollectTitleUpdater(record))
                record.showHistory = true
                BookshelfDb.getDatabase(this@ComicReaderActivity).getBookshelfDao().upsert(record)
                val attributes: MutableMap<String, Any> = HashMap()
                attributes["Comic Name"] = record.title
                attributes["Comic ID"] = record.id
                YandexMetrica.reportEvent("Android Comic Reading", attributes)
            }
            // Assigned even when the lookup returned null.
            this@ComicReaderActivity.comic = comic
        }
    }

    /**
     * Mirrors the record's inCollect flag into the collect button's label and selected state.
     */
    private inner class CollectTitleUpdater(private val comic: Comic) : Runnable {
        override fun run() {
            readerAddCollect.setText(
                if (comic.inCollect) resources.getString(R.string.inCollect) else resources.getString(
                    R.string.likeAction
                )
            )
            readerAddCollect.isSelected = comic.inCollect
        }
    }

    /**
     * A single tap flips controlsVisible and slides the header, footer and right controllers in or
     * out. Returning true marks the tap as handled.
     */
    private val tapListener = object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            controlsVisible = !controlsVisible
            animateControls()
            return true
        }
    }

    /**
     * A record already in the collection gets its flag flipped and saved here. Otherwise the
     * confirmation dialog asks first.
     */
    private inner class AddCollectClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            val existing = comic
            // Only a record already flagged inCollect is changed directly. A null record or one
            // not in the collection goes to the confirmation dialog instead.
            if (existing != null && existing.inCollect) {
                val record = comic
                record?.let {
                    /**
                     * The record's flag is taken from the toggled button state, so the button and
                     * the record stay equal after the click.
                     */
                    readerAddCollect.isSelected = !readerAddCollect.isSelected
                    record.inCollect = readerAddCollect.isSelected
                    if (record.inCollect) {
                        Analytics.logEvent("閱讀頁", "收藏icon", "取消收藏")
                        readerAddCollect.setText(resources.getString(R.string.inCollect))
                    } else {
                        Analytics.logEvent("閱讀頁", "收藏icon", "加入收藏")
                        readerAddCollect.setText(resources.getString(R.string.likeAction))
                    }
                    /**
                     * The database write runs off the UI thread on the shared executor.
                     */
                    BackgroundExecutor.execute(CollectSaveTask(record))
                }
            } else
            addCollectDialog.show(supportFragmentManager, "addCollect")
        }
    }

    /**
     * Confirm action of addCollectDialog. As a property initializer it exists before onCreate
     * passes it to MessageDialog.configure.
     */
    private val collectClickListener = CollectClickListener()

    private inner class CollectClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            // The button is toggled first and the record copies its state. If comic is still null,
            // only the button changes and nothing is saved.
            readerAddCollect.isSelected = !readerAddCollect.isSelected
            val current = comic
            current?.let {
                it.inCollect = readerAddCollect.isSelected
                readerAddCollect.setText(if (it.inCollect) resources.getString(R.string.inCollect) else resources.getString(R.string.likeAction))
                BackgroundExecutor.execute(CollectSaveTask(it))
            }
            // The dialog is dismissed whether or not a record was saved.
            addCollectDialog.dismiss()
        }
    }

    private val dialogDismissListener = View.OnClickListener {
        addCollectDialog.dismiss()
    }

    /**
     * Upserts the given record on the background executor. It holds the same Comic instance that
     * the UI handlers mutate.
     */
    private inner class CollectSaveTask(private val comic: Comic) : () -> Unit {
        override fun invoke() {
            BookshelfDb.getDatabase(this@ComicReaderActivity).getBookshelfDao().upsert(comic)
        }
    }

    /**
     * Catalog tap: BODY makes the next image response replace the whole list. The choice is
     * persisted and the adapter's selection is updated.
     */
    private val catalogSelectListener = object : VolumesListener {
        override fun onVolumesSelected(vol: ComicVols) {
            loadTarget = PanelSection.BODY
            currentVols = vol
            saveCurrentVolume(vol)
            catalogAdapter.select(vol)
        }
    }

    private val catalogTagClickListener = View.OnClickListener { view ->
        if (selectedCatalogTag == view) return@OnClickListener
        // Each tab maps to one series slot. A view that matches none leaves the adapter list
        // unchanged but still becomes the selected tag.
        when (view) {
            catalogTag1 -> catalogAdapter.setVols(catalogSeriesList[0])
            catalogTag2 -> catalogAdapter.setVols(catalogSeriesList[1])
            catalogTag3 -> catalogAdapter.setVols(catalogSeriesList[2])
        }
        // A tab switch resets the sort flag and its indicator to reversed. reverseVols is not
        // called here.
        catalogReversed = true
        updateSortingView(catalogReversed)
        selectedCatalogTag?.isSelected = false
        selectedCatalogTag = view
        selectedCatalogTag?.isSelected = true
    }

    /**
     * Page-end callback from the reader adapter. It moves to the volume one index earlier in the
     * current catalog list and marks FOOTER so its images are appended. Example: selected at index
     * 3 gives catalogIndex 2.
     */
    private val pageLoadListener = object : PageSelectListener {
        override fun onPageSelected(page: Int) {
            loadTarget = PanelSection.FOOTER
            val catalogIndex = catalogAdapter.vols.indexOf(catalogAdapter.selected) - 1
            // A selection at index 0, or one not in the list (indexOf -1), gives a negative index
            // and stops here. loadTarget was already set to FOOTER before this check.
            if (catalogIndex < 0) return
            val nextVolume = catalogAdapter.vols[catalogIndex]
            currentVols = nextVolume
            seekbarIndicator.setIndicatorTitle(nextVolume.volume)
            // The seek bar and counters restart at page 1 of the new volume.
            seekBar2.max = nextVolume.pages.toFloat()
            seekBar2.setProgress(1f)
            readingStatus.setVolumePageStatus("1/${nextVolume.pages}")
            readerProgress.text = "1/${nextVolume.pages}"
            saveCurrentVolume(nextVolume)
            catalogAdapter.select(nextVolume)
        }
    }

    /**
     * Pull-to-refresh moves to the volume one index later and marks HEADER so its images are
     * prepended. Example: selected at index 2 of 5 moves to index 3. Selected at index 4 gives 5,
     * which equals size, so the toast branch runs.
     */
    private val refreshListener = object : CustomSwipeRefreshLayout.OnRefreshListener {
        override fun onRefresh() {
            loadTarget = PanelSection.HEADER
            // A selection missing from the list gives indexOf -1, so the first entry is chosen.
            val currentIndex = catalogAdapter.vols.indexOf(catalogAdapter.selected) + 1
            if (currentIndex < catalogAdapter.vols.size) {
                val nextVolume = catalogAdapter.vols[currentIndex]
                currentVols = nextVolume
                seekbarIndicator.setIndicatorTitle(nextVolume.volume)
                seekBar2.max = nextVolume.pages.toFloat()
                seekBar2.setProgress(1f)
                readerChapterTitle.text = nextVolume.title
                readingStatus.setVolumeName(nextVolume.title)
                readingStatus.setVolumePageStatus("1/${nextVolume.pages}")
                readerProgress.text = "1/${nextVolume.pages}"
                saveCurrentVolume(nextVolume)
                catalogAdapter.select(nextVolume)
                // The spinner is stopped on both branches. onDownloadVolImageResult stops it again
                // when images arrive.
                readerRefreshLayout.stopRefreshing()
            } else {
                MessageToast.create(this@ComicReaderActivity, "已經是第一章了", 1).show()
                readerRefreshLayout.stopRefreshing()
            }
        }
    }

    private val finishListener = View.OnClickListener {
        finish()
    }

    /**
     * Only onAdClose acts; the other callbacks just log.
     */
    private val rewardAdListener = object : RewardVideoListener {
        override fun onVideoLoadSuccess(p0: String?) {
            Log.d("gw", "onVideoLoadSuccess:" + p0)
        }

        override fun onVideoLoadFail(p0: String?) {
            Log.d("gw", "onVideoLoadFail:" + p0)
        }

        override fun onAdShow() {
            Log.d("gw", "onAdShow")
        }

        override fun onEndcardShow(p0: String?) {
            Log.d("gw", "onEndcardShow:" + p0)
        }

        override fun onShowFail(p0: String?) {
            Log.d("gw", "onShowFail:" + p0)
        }

        override fun onVideoAdClicked(p0: String?) {
            Log.d("gw", "onVideoAdClicked:" + p0)
        }

        override fun onVideoComplete(p0: String?) {
            Log.d("gw", "onVideoComplete:" + p0)
        }

        override fun onLoadSuccess(p0: String?) {
            Log.d("gw", "onLoadSuccess:" + p0)
        }

        override fun onAdClose(isCompleteView: Boolean, p1: String?, p2: Float) {
            // A fully watched ad stores the time in epoch seconds, which shouldShowUnlockAd
            // compares against. Closing early finishes the reader.
            if (isCompleteView) {
                PreferenceHolder.putLong("LastRewardTimestamp", System.currentTimeMillis() / 1000)
                return
            }
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comic_reader)
        applyStatusBarInsets()

        // With no config loaded, the unlock-ad step is skipped entirely.
        AppConfigHolder.getConfig()?.let { config ->
            val rewardVideo = AdManager.rewardVideoHandler
            // The unlock dialog appears only when a reward video is ready, the feature is enabled
            // and enough hours have passed. When no video is ready, a load is requested instead.
            if (rewardVideo != null && rewardVideo.isReady) {
                if (config.ad.unlockRewardVideoEnable) {
                    if (shouldShowUnlockAd(config.ad.unlockRewardVideoHours)) {
                        // The dialog gets finishListener, so its action closes the reader.
                        AdUnlockDialog().withListener(finishListener).show(supportFragmentManager, "adUnlock")
                    }
                }
            } else {
                AdManager.rewardVideoHandler?.load()
            }
        }

        // The SoftReference wraps the field's object, and the field keeps it strongly reachable
        // while this activity exists.
        AdManager.bindRewardVideoListener(SoftReference<RewardVideoListener>(rewardAdListener))
        comicInfoId = intent.getLongExtra("ComicInfoId", 0L)
        if (comicInfoId == 0L) {
            finish()
        }
        // Started before any views are configured. It runs in parallel with the rest of setup and
        // with the first catalog request.
        BackgroundExecutor.execute(HistoryRecordTask())
        comicVolumeId = intent.getLongExtra("ComicVolumeId", 0L)
        // as? gives null when the extra is absent or of another type, which leaves the first
        // catalog result to choose the volume.
        currentVols = intent.getSerializableExtra("ComicVols") as? ComicVols
        addCollectDialog = MessageDialog().configure(
            "是否加入書架",
            "確定",
            "取消",
            collectClickListener,
            dialogDismissListener
        )
        // setupCatalog must run before catalogTag1.performClick below, because the tag listener
        // calls catalogAdapter.setVols.
        setupRefreshLayout()
        setupReader()
        setupCatalog()

        readerOpenCatalog.setOnClickListener {
            Analytics.logEvent("閱讀頁", "章節icon", null)
            animateCatalog()
        }
        readerAddCollect.setOnClickListener(AddCollectClickListener())
        testCloseCatalog.setOnClickListener { animateCatalog() }
        // Sorting toggles the flag, redraws the indicator and reverses the adapter's current list
        // in place.
        readerCatalogSortingWrapper.setOnClickListener {
            catalogReversed = !catalogReversed
            updateSortingView(catalogReversed)
            catalogAdapter.reverseVols()
        }
        readerBackBtnWrapper.setOnClickListener { finish() }
        readerReportErrorWrapper.setOnClickListener {
            reportDialog?.show(supportFragmentManager, "report")
        }
        readerShareBtnWrapper.setOnClickListener {
            AppConfigHolder.getConfig()?.let {
                Analytics.logEvent("閱讀頁", "分享", null)
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                // The shared text is the configured title, a CRLF and the share URL.
                shareIntent.putExtra(Intent.EXTRA_TEXT, it.shareTitle + " \r\n " + it.shareUrl)
                shareIntent.type = "text/plain"
                startActivity(Intent.createChooser(shareIntent, resources.getString(R.string.share_to)))
            }
        }

        catalogTag1.setOnClickListener(catalogTagClickListener)
        catalogTag2.setOnClickListener(catalogTagClickListener)
        catalogTag3.setOnClickListener(catalogTagClickListener)
        // A simulated click selects the first tab at start, so selectedCatalogTag is set and
        // series 0 is shown.
        catalogTag1.performClick()

        // Created here, before onResume starts the catalog requests whose handlers set its title.
        seekbarIndicator = IndicatorView(this)
        seekBar2.indicator.setContentView(seekbarIndicator)
        // Pages are numbered from 1, so the seek bar minimum is 1.
        seekBar2.min = 1f
        seekBar2.setThumbDrawable(resources.getDrawable(R.drawable.thumb_background_accent))
        seekBar2.setOnSeekChangeListener(object : OnSeekChangeListener {
            override fun onStartTrackingTouch(seekBar: IndicatorSeekBar?) {}

            override fun onStopTrackingTouch(seekBar: IndicatorSeekBar?) {}

            override fun onSeeking(seekParams: SeekParams?) {
                // Seek events move the reader only while the footer controller is visible.
                if (readerFooterController.visibility != View.VISIBLE) return
                seekParams?.let {
                    seekbarIndicator.setIndicatorProgress("${it.progress}/${seekBar2.max.toInt()}")
                    readerProgress.text = String.format("%d/%d", it.progress, seekBar2.max.toInt())
                    // Shift the current adapter position by the distance between the sought and current page
                    val targetPosition = currentPosition + it.progress - pageOffset
                    // Example: currentPosition 10, pageOffset 3, progress 7 gives targetPosition
                    // 14. The last argument is true when seeking to a page before the current one.
                    val newPosition = readerAdapter.findPagePosition(targetPosition, it.progress, it.progress < pageOffset)
                    layoutManager.scrollToPositionWithOffset(newPosition, 0)
                }
            }
        })

        readerPerPage.setOnClickListener {
            // The previous and next buttons step the seek bar by one page. The reader then moves
            // only through the seek listener above.
            seekBar2.setProgress(seekBar2.progress - 1f)
        }
        readerNextPage.setOnClickListener {
            seekBar2.setProgress(seekBar2.progress + 1f)
        }

        readerRightController.setOnClickListener {
            // The mode flag drives both the adapter's fit-width setting and a new layout manager.
            horizontalReading = !horizontalReading
            readerAdapter.setFitWidth(horizontalReading)
            updateReadingModeView(horizontalReading)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both cache levels of this activity's own pipeline are emptied when the reader is
        // destroyed.
        imagePipelineFactory.imagePipeline.clearMemoryCaches()
        imagePipelineFactory.imagePipeline.clearDiskCaches()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadVolImageResult(result: VolumeImagesResponse) {
        // Any refresh spinner stops as soon as images arrive.
        readerRefreshLayout.stopRefreshing()
        // The images are tagged with currentVols as it is now, so it must be set before the
        // request's result comes back.
        when (loadTarget) {
            PanelSection.HEADER -> {
                readerAdapter.prependImages(currentVols, result.images)
            }
            PanelSection.BODY -> {
                readerAdapter.setImageList(currentVols, result.images)
            }
            PanelSection.FOOTER -> {
                readerAdapter.appendImages(currentVols, result.images)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetComicVolsResult(result: ComicVolsResponse) {
        // The catalog loads in a chain: result 0 requests series 1, and result 1 requests series
        // 2. Only result 0 picks the start volume.
        if (result.index == 0) {
            ComicVolsTask(comicInfoId, 1).enqueue()
            var target: ComicVols? = null
            // The first entry matching currentVols' id wins, else the first matching
            // comicVolumeId. A currentVols id found later in the list still loses to an earlier
            // comicVolumeId match.
            for (vol in result.volumes) {
                if (currentVols != null && vol.id == currentVols?.id) {
                    target = vol
                    break
                }
                if (vol.id == comicVolumeId) {
                    target = vol
                    break
                }
            }
            target?.also { foundVol ->
                if (currentVols == null) {
                    currentVols = foundVol
                }
                currentVols?.let { current ->
                    if (current.needMoveNext) {
                        val nextIndex = result.volumes.indexOf(foundVol) - 1
                        val nextSize = result.volumes.size
                        if (nextIndex >= 0 && nextSize >= nextIndex) {
                            currentVols = result.volumes[nextIndex]
                        }
                    }
                    currentVols?.let { nextVolume ->
                        seekbarIndicator.setIndicatorTitle(nextVolume.volume)
                        readingStatus.setVolumeName(nextVolume.title)
                        readingStatus.setVolumePageStatus("1/${nextVolume.pages}")
                        seekBar2.max = nextVolume.pages.toFloat()
                        readerProgress.text = "1/${nextVolume.pages}"
                        saveCurrentVolume(nextVolume)
                        catalogAdapter.select(nextVolume)
                        readerChapterTitle.text = nextVolume.title
                    }
                }
            } ?: run {
                seekBar2.max = result.volumes.first().pages.toFloat()
                currentVols = result.volumes.first()
                readingStatus.setVolumeName(result.volumes.first().title)
                readingStatus.setVolumePageStatus("1/${result.volumes.first().pages}")
                readerProgress.text = "1/${result.volumes.first().pages}"
                seekbarIndicator.setIndicatorTitle(result.volumes.first().volume)
                saveCurrentVolume(result.volumes.first())
                catalogAdapter.select(result.volumes.first())
                readerChapterTitle.text = result.volumes.first().title
            }
            // Both branches above leave currentVols non-null, which the !! relies on.
            reportDialog = ReportDialog().withIds(comicInfoId, currentVols!!.id)
        } else if (result.index == 1) {
            ComicVolsTask(comicInfoId, 2).enqueue()
        }
        // result.index indexes the three-slot list, so it must be 0, 1 or 2. The adapter always
        // shows series 0 again afterwards.
        catalogSeriesList[result.index] = result.volumes
        catalogAdapter.setVols(catalogSeriesList[0])
    }

    override fun onPause() {
        super.onPause()
        // Unregistering stops image and catalog results from reaching a paused reader.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        YandexMetrica.resumeSession(this)
        YandexMetrica.getReporter(this, getString(R.string.metrica_api_key)).pauseSession()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReportCorrectionResult(result: StatusResponse) {
        if (result.isValid()) {
            CenteredToast.makeText(this@ComicReaderActivity, "親～謝謝您的回報\r\n讓我們變得更好", 0).show()
        }
    }

    override fun onResume() {
        super.onResume()
        // Registration comes before the request so its result cannot be missed. Each resume
        // reloads the catalog from series 0 and reruns start-volume selection.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        ComicVolsTask(comicInfoId).enqueue()
        YandexMetrica.pauseSession(this)
        YandexMetrica.getReporter(this, getString(R.string.metrica_api_key)).resumeSession()
        currentVols?.let {
            // The logged screen name joins the volume's title and volume fields.
            Analytics.logScreen("閱讀頁_${it.title}_${it.volume}", this)
        }
    }

    private fun setupGestureDetector() {
        val gestureDetector = GestureDetectorCompat(this, tapListener)
        // Each touch on the overlay goes to the tap detector and is also forwarded to readerView,
        // whose result becomes the listener's return value.
        ReaderGestureMenu.setOnTouchListener { _, event ->
            gestureDetector.onTouchEvent(event)
            readerView.onTouchEvent(event)
        }
    }

    private fun resetSortingView() {
        updateSortingView(true)
    }

    private fun setupCatalog() {
        resetSortingView()
        catalogAdapter = ComicVolsAdapter()
        catalogAdapter.setListener(catalogSelectListener)
        // GridLayoutManager extends LinearLayoutManager, so a four-column grid fits this type.
        val catalogLayoutManager: LinearLayoutManager = GridLayoutManager(this, 4)
        catalogLayoutManager.setOrientation(RecyclerView.VERTICAL)
        readerCatalogList.layoutManager = catalogLayoutManager
        // Adds 13dp of spacing through the decoration's fourth value; the other three are 0.
        readerCatalogList.addItemDecoration(SpacingItemDecoration(0, 0, 0, DensityUtil.dpToPx(13)))
        readerCatalogList.adapter = catalogAdapter
        // Touch handling is wired here because readerView already exists from the inflated layout.
        setupGestureDetector()
    }

    private fun setupRefreshLayout() {
        readerRefreshLayout.setOnRefreshListener(refreshListener)
        readerRefreshLayout.setEnableHorizontalScroll(false)
    }

    private fun setupReader() {
        imagePipelineFactory = ImagePipelineConfigProvider.createImagePipelineFactory(this, false)
        readerAdapter = ReaderImageAdapter()
        // The adapter builds its image controllers from the pipeline created just above.
        readerAdapter.setControllerSupplier(PipelineFactoryProvider.createControllerBuilderSupplier(this, imagePipelineFactory))
        readerAdapter.setPageListener(pageLoadListener)
        // Sets the initial layout manager, so layoutManager is initialized before the scroll
        // listener can run.
        updateReadingModeView(true)
        readerView.setItemAnimator(null)
        readerView.setItemViewCacheSize(5)
        readerView.adapter = readerAdapter
        readerView.setEnableScale(true)
        readerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // When the first visible item changes, its page number becomes the new pageOffset.
                // A position with no detail resets it to 1.
                val position = layoutManager.findFirstVisibleItemPosition()
                if (position != currentPosition) {
                    val detail = readerAdapter.getImageDetail(position)
                    pageOffset = detail?.page ?: 1
                    currentPosition = position
                }
                // Only a forward scroll of more than 20px in one step hides visible controls;
                // scrolling back never hides them.
                if ((dx > 20 || dy > 20) && controlsVisible) {
                    controlsVisible = false
                    animateControls()
                }
                currentPage = layoutManager.findFirstVisibleItemPosition()
                if (currentPage < 0) {
                    currentPage = 0
                }
                // The titles, counters and seek bar follow the first visible page's chapter and
                // page numbers.
                readerAdapter.getImageDetail(currentPage)?.let { detail ->
                    readerChapterTitle.text = detail.chapterTitle
                    readingStatus.setVolumeName(detail.chapterTitle)
                    readingStatus.setVolumePageStatus(String.format("%d/%d", detail.page, detail.totalPage))
                    readerProgress.text = String.format("%d/%d", detail.page, detail.totalPage)
                    seekBar2.max = detail.totalPage.toFloat()
                    seekBar2.setProgress(detail.page.toFloat())
                }
            }
        })
    }

    /**
     * Adds the status bar height to the catalog tabs' and sorting button's top margins and to the
     * header's height. Layout params that are not ConstraintLayout's are left alone.
     */
    private fun applyStatusBarInsets() {
        (readerCatalogTabs.layoutParams as? ConstraintLayout.LayoutParams)?.topMargin = DisplayUtil.getStatusBarHeight(this)
        (readerCatalogSortingWrapper.layoutParams as? ConstraintLayout.LayoutParams)?.topMargin = DisplayUtil.getStatusBarHeight(this)
        (readerHeaderController.layoutParams as? ConstraintLayout.LayoutParams)?.let {
            it.height += DisplayUtil.getStatusBarHeight(this)
        }
    }

    /**
     * The flag flips before the animation starts, and the end action reads the field when it runs.
     * A second tap mid-animation therefore changes what visibility is applied.
     */
    private fun animateCatalog() {
        catalogVisible = !catalogVisible
        ViewAnimationHelper(readerCatalogController).apply {
            setAnimation(AnimationUtils.loadAnimation(this@ComicReaderActivity, if (catalogVisible) R.anim.slide_in_right_to_left else R.anim.slide_out_left_to_right))
            setEndAction(Runnable { readerCatalogController.visibility = if (catalogVisible) View.VISIBLE else View.INVISIBLE })
            start()
        }
    }

    /**
     * The right, header and footer controllers share one visibility flag. Each one's visibility
     * changes only when its own animation ends, so a sliding-out view stays visible until then.
     */
    private fun animateControls() {
        ViewAnimationHelper(readerRightController).apply {
            setAnimation(AnimationUtils.loadAnimation(this@ComicReaderActivity, if (controlsVisible) R.anim.slide_in_left_to_right else R.anim.slide_out_right_to_left))
            setEndAction(Runnable { readerRightController.visibility = if (controlsVisible) View.VISIBLE else View.INVISIBLE })
            start()
        }
        ViewAnimationHelper(readerHeaderController).apply {
            setAnimation(AnimationUtils.loadAnimation(this@ComicReaderActivity, if (controlsVisible) R.anim.slide_in_top_to_bottom else R.anim.slide_out_bottom_to_top))
            setEndAction(Runnable { readerHeaderController.visibility = if (controlsVisible) View.VISIBLE else View.INVISIBLE })
            start()
        }
        ViewAnimationHelper(readerFooterController).apply {
            setAnimation(AnimationUtils.loadAnimation(this@ComicReaderActivity, if (controlsVisible) R.anim.slide_in_bottom_to_top else R.anim.slide_out_top_to_bottom))
            setEndAction(Runnable { readerFooterController.visibility = if (controlsVisible) View.VISIBLE else View.INVISIBLE })
            start()
        }
    }

    /**
     * Stores the volume's id and seq on the bookshelf record in the background. Nothing is saved
     * while comic is still null.
     */
    fun saveCurrentVolume(vol: ComicVols) {
        BackgroundExecutor.execute {
            comic?.let {
                it.currentVolId = vol.id
                it.currentVolSeq = vol.seq
                BookshelfDb.getDatabase(this).getBookshelfDao().upsert(it)
            }
        }
    }

    private fun updateSortingView(reversed: Boolean) {
        // Reversed order shows the down image with its label, otherwise the up image.
        GlideUtils.with(readerCatalogSortingImg).load(if (reversed) R.drawable.bg_read_down else R.drawable.bg_read_up).centerCrop().into(readerCatalogSortingImg)
        readerCatalogSortingTxt.text = if (reversed) "倒序" else "正序"
    }

    /**
     * Example: hours 24 gives 86400 seconds, and a reward 90000 seconds ago returns true. No
     * stored timestamp also returns true. hours * 3600 is Int math, so it fits only for hours up
     * to 596523.
     */
    private fun shouldShowUnlockAd(hours: Int): Boolean {
        val lastRewardSeconds = PreferenceHolder.getLong("LastRewardTimestamp", 0L)
        if (lastRewardSeconds == 0L) {
            return true
        }
        val diffSeconds = System.currentTimeMillis() / 1000 - lastRewardSeconds
        return diffSeconds >= hours * 60 * 60
    }

    /**
     * Each call builds a fresh LinearLayoutManager, replaces the field and logs an analytics
     * event, including the first call from setupReader. true gives vertical orientation and false
     * horizontal, and the same flag sets the refresh layout's horizontal scroll and mode.
     */
    private fun updateReadingModeView(horizontal: Boolean) {
        GlideUtils.with(readingModeImg).load(if (horizontal) R.drawable.btn_mode_dir else R.drawable.btn_mode_win).fitCenter().into(readingModeImg)
        readingModeText.text = resources.getString(if (horizontal) R.string.hReadingMode else R.string.vReadingMode)
        Analytics.logEvent("閱讀頁", if (horizontal) "左右翻頁" else "垂直翻頁", null)
        layoutManager = LinearLayoutManager(this)
        layoutManager.setOrientation(if (horizontal) RecyclerView.VERTICAL else RecyclerView.HORIZONTAL)
        readerView.layoutManager = layoutManager
        readerRefreshLayout.setEnableHorizontalScroll(horizontal)
        readerRefreshLayout.setHorizontalMode(horizontal)
    }
}
