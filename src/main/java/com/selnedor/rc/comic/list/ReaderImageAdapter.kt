/*
 * Feeds a reader list of page images: each VolumeImageDetail becomes a row that loads its URL
 * through a Fresco controller and resizes to the image's aspect ratio once the final image
 * arrives, while any other item, such as the Int added by appendLoading, becomes an info row for
 * the current comic and chapter. setImageList replaces the pages, and appendImages and
 * prependImages add a chapter after or before them, stamping each detail with its page number,
 * chapter size, chapter id and title. setControllerSupplier must be called before images can load.
 * Binding the second-to-last row signals the page listener, and findPagePosition maps a page
 * number to a row.
 */
package com.selnedor.rc.comic.list

import android.graphics.drawable.Animatable
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilderSupplier
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.selnedor.rc.R
import com.selnedor.rc.imaging.PagerIndicatorDrawable
import com.selnedor.rc.c.listeners.PageSelectListener
import com.selnedor.rc.c.viewholders.InfoViewHolder
import com.selnedor.rc.c.viewholders.ReaderPageHolder
import com.selnedor.rc.custom.ui.RetryDraweeView
import com.selnedor.rc.data.model.Comic
import com.selnedor.rc.data.model.ComicVols
import com.selnedor.rc.data.model.VolumeImageDetail
import java.lang.ref.SoftReference
import java.util.LinkedList

class ReaderImageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * A LinkedList so prependImages can addFirst; indexed reads such as items[position] walk the
     * nodes from the nearer end.
     */
    private val items = LinkedList<Any>()
    private var controllerSupplier: PipelineDraweeControllerBuilderSupplier? = null

    private var listener: SoftReference<PageSelectListener>? = null

    private var comic: Comic? = null
    private var vols: ComicVols? = null
    /**
     * Read by ImageLoadListener through isFitWidth when an image is set: true stretches the image
     * to the parent's width, false to the parent's height.
     */
    private var fitWidth = true

    override fun getItemCount(): Int = items.size

    val isFitWidth: Boolean
        get() = fitWidth

    /**
     * Every row is rebound, which builds new controllers whose listeners read the new flag.
     */
    fun setFitWidth(fitWidth: Boolean) {
        this.fitWidth = fitWidth
        notifyDataSetChanged()
    }

    /**
     * Only negative positions and an empty list are checked, so callers must keep position below
     * the item count; info rows give null.
     */
    fun getImageDetail(position: Int): VolumeImageDetail? {
        if (position < 0) {
            return null
        }
        if (items.isEmpty()) {
            return null
        }
        return if (items[position] is VolumeImageDetail) {
            items[position] as VolumeImageDetail
        } else {
            null
        }
    }

    /**
     * Removes every row, info rows included, then inserts the images one by one. Pages are
     * numbered from 1, so 5 images get pages 1 to 5, each with totalPage 5; a null comicVols
     * stamps chapter id 0 and an empty title.
     */
    fun setImageList(comicVols: ComicVols?, images: List<VolumeImageDetail>) {
        val prevSize: Int = items.size
        items.clear()
        notifyItemRangeRemoved(0, prevSize)
        var index: Int = 0
        for (detail: VolumeImageDetail in images) {
            detail.page = index + 1
            detail.totalPage = images.size
            detail.chapterId = comicVols?.id ?: 0
            detail.chapterTitle = comicVols?.title ?: ""
            items.add(detail)
            notifyItemInserted(index)
            index += 1
        }
    }

    /**
     * Numbering restarts at 1 for the appended chapter, so page numbers repeat across chapters,
     * which findPagePosition relies on.
     */
    fun appendImages(comicVols: ComicVols?, images: ArrayList<VolumeImageDetail>) {
        var index: Int = 0
        for (detail: VolumeImageDetail in images) {
            detail.page = index + 1
            detail.totalPage = images.size
            detail.chapterId = comicVols?.id ?: 0
            detail.chapterTitle = comicVols?.title ?: ""
            items.addLast(detail)
            notifyItemInserted(items.size - 1)
            index += 1
        }
    }

    fun prependImages(comicVols: ComicVols?, images: ArrayList<VolumeImageDetail>) {
        // Reverses the caller's list in place so repeated addFirst keeps the original order: [a,
        // b, c] becomes [c, b, a], and adding c, then b, then a at the front leaves a, b, c.
        images.reverse()
        var index: Int = 0
        for (detail: VolumeImageDetail in images) {
            // Numbering follows the original order: with 3 images the original last image gets
            // page 3 and the original first gets page 1.
            detail.page = images.size - index
            detail.totalPage = images.size
            detail.chapterId = comicVols?.id ?: 0
            detail.chapterTitle = comicVols?.title ?: ""
            items.addFirst(detail)
            // Each insertion at the front shifts every existing row, and a full refresh is issued
            // once per image.
            notifyDataSetChanged()
            index += 1
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            1 -> {
                val inflater = LayoutInflater.from(parent.context)
                val infoItem: View = inflater.inflate(R.layout.lay_reader_info_item, parent, false)
                return InfoViewHolder(infoItem)
            }
            else -> {
                val inflater = LayoutInflater.from(parent.context)
                val infoItem: View = inflater.inflate(R.layout.lay_reader_image_item, parent, false)
                return ReaderPageHolder(infoItem)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Type 1 marks a non-page row, which shows the comic and chapter set by setComicInfo.
        if (getItemViewType(position) == 1) {
            val holder: InfoViewHolder = holder as InfoViewHolder
            holder.bindInfo(comic, vols)
        } else {
            val holder: ReaderPageHolder = holder as ReaderPageHolder
            // Looking the view up first makes the holder's image view available for this bind.
            holder.findImageView()
            // When the holder yields no image view nothing is loaded, but the page-listener check
            // below still runs.
            holder.getImageView()?.also { view: ImageView ->
                val imgRequests: Array<ImageRequest?> = arrayOfNulls<ImageRequest>(1).mapIndexed { _, _ ->
                    ImageRequestBuilder.newBuilderWithSource(Uri.parse((items[position] as VolumeImageDetail).url)).build()
                }.toTypedArray()
                val indicator = PagerIndicatorDrawable()
                indicator.setProgressColor(view.resources.getColor(R.color.color_primary))
                indicator.setTrackColor(view.resources.getColor(R.color.pager_indicator_bg))
                // While the image loads, the progress drawable shows the page number within its
                // chapter.
                indicator.setPage(("${(items[position] as VolumeImageDetail).page}"))
                view.findViewById<RetryDraweeView>(R.id.readerImageView)
                    .hierarchy
                    .setProgressBarImage(indicator)
                // Without a supplier the row keeps only its progress drawable and loads nothing.
                val ctl: PipelineDraweeControllerBuilderSupplier = controllerSupplier ?: return@also
                ctl.get()?.apply {
                    // Passing the current controller lets Fresco reuse it when a recycled view is
                    // rebound.
                    oldController = view.findViewById<RetryDraweeView>(R.id.readerImageView).controller
                    setTapToRetryEnabled(true)
                    // Resizes the view once the final image is set, using the adapter's current
                    // fit-width flag.
                    controllerListener = ImageLoadListener(view, imgRequests, this@ReaderImageAdapter, position)
                    setFirstAvailableImageRequests(imgRequests)
                    view.findViewById<RetryDraweeView>(R.id.readerImageView).controller = build()
                }
            }
        }
        // Fires on the second-to-last row, e.g. position 28 of 30, one row later than
        // ComicListAdapter's threshold.
        if (position == (itemCount - 2)) {
            this.listener?.get()?.onPageSelected(position)
        }
    }

    override fun getItemViewType(position: Int): Int {
        if (items[position] is VolumeImageDetail) {
            return 0
        }
        return 1
    }

    fun setControllerSupplier(supplier: PipelineDraweeControllerBuilderSupplier) {
        this.controllerSupplier = supplier
    }

    fun setPageListener(l: PageSelectListener) {
        this.listener = SoftReference(l)
    }

    /**
     * Steps one row at a time until a page with targetPage is found. Page numbers repeat per
     * chapter, so the first match in the walk direction wins. The walk stops at the last page row
     * before the list's end or a non-page row, and returns that row when targetPage is not reached.
     */
    fun findPagePosition(currentPosition: Int, targetPage: Int, upward: Boolean): Int {
        var currentPosition = currentPosition
        // Clamps the start into range: -3 becomes 0, and 50 with 40 items becomes 39.
        if (currentPosition < 0) {
            currentPosition = 0
        }
        if (items.isEmpty()) {
            return currentPosition
        }
        if (currentPosition >= items.size) {
            currentPosition = items.size - 1
        }
        // When the start is an info row, it is returned unchanged without walking.
        if (items[currentPosition] is VolumeImageDetail) {
            // Walk up or down the list until the item holding the target page is reached
            while ((items[currentPosition] as VolumeImageDetail).page != targetPage) {
                // getOrNull gives null past either end, which also fails the type check, so the
                // walk never leaves the list.
                if (items.getOrNull(if (upward) currentPosition - 1 else currentPosition + 1) !is VolumeImageDetail) break
                if (upward) {
                    currentPosition--
                } else {
                    currentPosition++
                }
            }
        }
        return currentPosition
    }

    /**
     * Info rows read these values at bind time, so every row is refreshed.
     */
    fun setComicInfo(comic: Comic?, comicVols: ComicVols?) {
        this.comic = comic;
        this.vols = comicVols
        notifyDataSetChanged()
    }

    /**
     * Each call adds one more marker row, which renders as an info row at the end.
     */
    fun appendLoading() {
        items.add(1)
        notifyItemInserted(items.size - 1)
    }

    /**
     * Only the image view and the adapter are kept; the request array and position are accepted
     * but not stored.
     */
    class ImageLoadListener(
        private val imageView: ImageView,
        imgRequests: Array<ImageRequest?>,
        private val adapter: ReaderImageAdapter,
        position: Int
    ) : BaseControllerListener<ImageInfo>() {
        /**
         * Nothing changes when imageInfo is null. For an 800 by 1200 image the ratio is about
         * 0.667, so in fit-width mode a 1080 px wide view becomes 1620 px tall.
         */
        override fun onFinalImageSet(id: String, imageInfo: ImageInfo?, animatable: Animatable?) {
            if (imageInfo != null) {
                if (adapter.isFitWidth) {
                    imageView.findViewById<RetryDraweeView>(R.id.readerImageView).layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                    imageView.findViewById<RetryDraweeView>(R.id.readerImageView).layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                } else {
                    imageView.findViewById<RetryDraweeView>(R.id.readerImageView).layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                    imageView.findViewById<RetryDraweeView>(R.id.readerImageView).layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                }
                imageView.findViewById<RetryDraweeView>(R.id.readerImageView).setAspectRatio(
                    imageInfo.width.toFloat() / imageInfo.height.toFloat()
                )
            }
        }
    }
}
