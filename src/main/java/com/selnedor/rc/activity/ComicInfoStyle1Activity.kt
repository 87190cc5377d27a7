/*
 * Shows a comic's preview screen, driven by EventBus results delivered on the main thread while
 * the activity is resumed. onResume enqueues ComicInfoTask while no comic is held.
 * onGetComicInfoResult fills the header views and, on a background thread, settles the comic
 * before enqueuing ComicVolsTask. onGetComicVolsResult stores the volumes, stamps and saves the
 * comic, then requests the first volume's images, which onDownloadVolImageResult puts into the
 * zoomable preview list. The comic and volumes fields are shared by these handlers and handed to
 * ComicInfoStyle2Activity by the detail listener.
 */
package com.selnedor.rc.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.imagepipeline.core.ImagePipelineFactory

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.selnedor.rc.R
import com.selnedor.rc.imaging.ImagePipelineConfigProvider
import com.selnedor.rc.imaging.PipelineFactoryProvider
import com.selnedor.rc.comic.list.ReaderImageAdapter
import com.selnedor.rc.c.listeners.AppBarStateListener
import com.selnedor.rc.states.AnimationState
import com.selnedor.rc.core.BackgroundExecutor
import com.selnedor.rc.core.BaseActivity
import com.selnedor.rc.core.BookshelfDb
import com.selnedor.rc.custom.ui.CenteredToast
import com.selnedor.rc.custom.ui.ZoomRecyclerView
import com.selnedor.rc.custom.ui.tags.TagView
import com.selnedor.rc.data.model.Comic
import com.selnedor.rc.data.model.ComicVols
import com.selnedor.rc.data.api.ComicImgDownloadTask
import com.selnedor.rc.data.api.ComicInfoTask
import com.selnedor.rc.data.api.ComicVolsTask
import com.selnedor.rc.data.event.ComicResponse
import com.selnedor.rc.data.event.ComicVolsResponse
import com.selnedor.rc.data.event.VolumeImagesResponse
import com.selnedor.rc.util.Analytics
import com.selnedor.rc.util.DensityUtil
import com.selnedor.rc.util.DisplayUtil
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.yandex.metrica.YandexMetrica

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ComicInfoStyle1Activity: BaseActivity() {
    /**
     * Read from the "ComicInfoId" extra, 0 when absent; the same id is sent with both the info and
     * the volumes request.
     */
    private var comicInfoId: Long = 0
    /**
     * Stays null until the info handler's background task assigns it; while null, onResume
     * re-requests the info and the detail listener does nothing.
     */
    private var comic: Comic? = null
    /**
     * Replaced wholesale by each volumes response; index 0 is the volume used for the preview.
     */
    private var volumes: ArrayList<ComicVols> = arrayListOf()
    private lateinit var readerAdapter: ReaderImageAdapter
    /**
     * Built once per activity in onCreate; its memory and disk caches are cleared in onDestroy.
     */
    private lateinit var imagePipelineFactory: ImagePipelineFactory

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comic_info_style1)
        // Pushes the collapsed toolbar down by the status bar height, only when it sits in a
        // CollapsingToolbarLayout and has its params type.
        findViewById<Toolbar>(R.id.collapsingHeader).run{
            val params = layoutParams
            if (params is CollapsingToolbarLayout.LayoutParams) {
                params.topMargin = DisplayUtil.getStatusBarHeight(this@ComicInfoStyle1Activity)
            }
        }
        comicInfoId = intent.getLongExtra("ComicInfoId", 0)

        imagePipelineFactory = ImagePipelineConfigProvider.createImagePipelineFactory(this, true)
        readerAdapter = ReaderImageAdapter().apply {
            setControllerSupplier(
                    PipelineFactoryProvider.createControllerBuilderSupplier(this@ComicInfoStyle1Activity, imagePipelineFactory)
            )
        }
        LinearLayoutManager(this).apply {
            orientation = RecyclerView.VERTICAL
        }.let {
            findViewById<ZoomRecyclerView>(R.id.previewReaderView).let { list ->
                list.layoutManager = it
            }
            findViewById<ZoomRecyclerView>(R.id.previewReaderView).let{ list ->
                list.itemAnimator = null
                // Keeps five off-screen rows, the same count as the preview's image cap.
                list.setItemViewCacheSize(5)
                list.adapter = readerAdapter
                list.setEnableScale(true)
            }
        }
        // Switches between the two headers: expanding or expanded shows the large header on a
        // transparent bar, collapsed shows the compact toolbar on info_toolbar_bg, and any other
        // state leaves the views as they are.
        findViewById<AppBarLayout>(R.id.infoAppbarLayout).addOnOffsetChangedListener(object : AppBarStateListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout, state: AnimationState, verticalOffset: Int) {
                when(state) {
                    AnimationState.EXPANDING -> {
                        findViewById<Toolbar>(R.id.collapsingHeader).visibility = View.INVISIBLE
                        findViewById<ConstraintLayout>(R.id.ExpandedHeader).visibility = View.VISIBLE
                        findViewById<CollapsingToolbarLayout>(R.id.infoController).setBackgroundColor(
                                ContextCompat.getColor(this@ComicInfoStyle1Activity, android.R.color.transparent)
                        )
                    }
                    AnimationState.COLLAPSED -> {
                        findViewById<ConstraintLayout>(R.id.ExpandedHeader).visibility = View.INVISIBLE
                        findViewById<CollapsingToolbarLayout>(R.id.infoController).setBackgroundColor(
                                ContextCompat.getColor(this@ComicInfoStyle1Activity, R.color.info_toolbar_bg)
                        )
                        findViewById<Toolbar>(R.id.collapsingHeader).visibility = View.VISIBLE
                    }
                    AnimationState.EXPANDED -> {
                        findViewById<Toolbar>(R.id.collapsingHeader).visibility = View.INVISIBLE
                        findViewById<CollapsingToolbarLayout>(R.id.infoController).setBackgroundColor(
                                ContextCompat.getColor(this@ComicInfoStyle1Activity, android.R.color.transparent)
                        )
                        findViewById<ConstraintLayout>(R.id.ExpandedHeader).visibility = View.VISIBLE
                    }
                    else -> {

                    }
                }
            }
        })
        findViewById<ImageView>(R.id.infoToolbarBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                this@ComicInfoStyle1Activity.finish()
            }
        })

        // Both the wrapper and the text open the same detail flow.
        findViewById<View>(R.id.infoMoreWrapper).setOnClickListener(detailClickListener)

        findViewById<TextView>(R.id.infoNeedMore).setOnClickListener(detailClickListener)

        Analytics.logScreen("介紹頁_預覽頁", this)

    }

    override fun onDestroy() {
        super.onDestroy()
        // Both calls go through the same pipeline, releasing the caches built for this screen.
        imagePipelineFactory.imagePipeline.clearMemoryCaches()
        imagePipelineFactory.imagePipeline.clearDiskCaches()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadVolImageResult(result: VolumeImagesResponse) {
        // The preview shows at most the first five images
        readerAdapter.setImageList(volumes[0], result.images.subList(0, if (result.images.size <= 5) result.images.size else 5))
        readerAdapter.setComicInfo(comic, volumes[0])
        readerAdapter.appendLoading()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetComicInfoResult(result: ComicResponse) {
        // A response without a comic changes nothing and sends no volumes request.
        result.comic?.let { resultComic ->
            BackgroundExecutor.execute({
                // The bookshelf copy, when one exists, takes precedence over the fetched comic, so
                // saved fields such as volume and history survive.
                val remoteComic = BookshelfDb.getDatabase(this).getBookshelfDao().getComic(resultComic.id)
                if (remoteComic != null) {
                    comic = remoteComic
                } else {
                    comic = resultComic
                }
                // Volumes are requested only after comic is set; onGetComicVolsResult depends on it.
                ComicVolsTask(comicInfoId, sort = 0).enqueue()
            })

            // Loads the cover center-cropped with 5dp rounded corners, showing ic_comic_book while
            // loading and when the load fails.
            Glide.with(findViewById<ImageView>(R.id.infoCover))
                    .load(resultComic.cover)
                    .apply(RequestOptions().transform(CenterCrop(), RoundedCorners(DensityUtil.dpToPx(5))).placeholder(R.drawable.ic_comic_book).error(R.drawable.ic_comic_book))
                    .into(findViewById<ImageView>(R.id.infoCover))
            findViewById<TextView>(R.id.collapsingTitle).text = resultComic.title
            findViewById<TextView>(R.id.infoTitle).text = resultComic.title
            // A long press copies the displayed title to the clipboard and shows a toast;
            // returning true consumes the press.
            findViewById<TextView>(R.id.infoTitle).setOnLongClickListener(object : View.OnLongClickListener{
                override fun onLongClick(v: View?): Boolean {
                    val cm = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                    val contents = findViewById<TextView>(R.id.infoTitle).text
                    cm.setPrimaryClip(ClipData.newPlainText("title clip", contents))
                    CenteredToast.makeText(this@ComicInfoStyle1Activity, "标题已复制到剪贴簿", Toast.LENGTH_SHORT).show()
                    return true
                }
            })
            findViewById<TextView>(R.id.infoDesc).text = resultComic.content
            findViewById<TextView>(R.id.infoUpdateVolume).text = String.format("更新至%s", resultComic.volume)

            // The raw category string is stored as the view's tag. Each comma-separated piece then
            // becomes a tag whose label and key are the same, so "A,B" yields two tags. Null or
            // blank input adds none, and pieces are not trimmed.
            findViewById<TagView>(R.id.infoTags).tag = resultComic.category
            resultComic.category?.let { categories ->
                if (categories.isNotBlank()) {
                    categories.split(",").forEach { cat ->
                        findViewById<TagView>(R.id.infoTags).addTag(cat, cat)
                    }
                }
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetComicVolsResult(result: ComicVolsResponse) {
        volumes = result.volumes
        comic?.let {
            it.showHistory = true
            // Stored as epoch seconds truncated to Int.
            it.readTime = (System.currentTimeMillis() / 1000).toInt()
            if (it.volume == null && volumes.isNotEmpty()) {
                // Fallback label uses the last volume's seq; with an empty volume list there is
                // none, and the volume stays unset.
                it.volume = String.format("第%s話", volumes[volumes.size - 1].seq)
            }

            // Both DAO calls run off the main thread, save first and then update, on the same
            // comic object.
            BackgroundExecutor.execute({
                BookshelfDb.getDatabase(this).getBookshelfDao().saveComic(it)
                BookshelfDb.getDatabase(this).getBookshelfDao().updateComic(it)
            })
        }

        // Only the first volume's images are fetched for the preview, when there is one.
        if (result.volumes.isNotEmpty()) ComicImgDownloadTask(result.volumes[0].id).enqueue()
    }

    /**
     * Acts only once a comic is loaded. This screen finishes before starting
     * ComicInfoStyle2Activity, so back does not return here. Volumes are sent as they stand and
     * are empty if no volumes response has arrived yet.
     */
    private val detailClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            comic?.let {
                Analytics.logEvent("介紹頁", "瀏覽頁", "詳情")
                this@ComicInfoStyle1Activity.finish()
                val intent = Intent(this@ComicInfoStyle1Activity, ComicInfoStyle2Activity::class.java)
                intent.putExtra("ComicInfo", it)
                intent.putExtra("ComicVols", volumes)
                startActivity(intent)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // While unregistered, responses posted during the pause are not received by this activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        YandexMetrica.pauseSession(this)
    }

    override fun onResume() {
        super.onResume()

        // Guarded by isRegistered because EventBus throws when the same subscriber is registered
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        YandexMetrica.resumeSession(this)
        // A pause before the info arrives leads to a repeat request on the next resume.
        if (comic == null) {
            ComicInfoTask(comicInfoId).enqueue()
        }
    }

}
