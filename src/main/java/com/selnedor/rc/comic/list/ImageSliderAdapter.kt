/*
 * Builds the ViewPager pages for ImageSlider. Each page is a FrameLayout made in code, with a
 * full-size ImageView loaded through GlideUtils. A strip pinned to the bottom carries the slide's
 * title when it has one. The page view is also the key the pager tracks, so isViewFromObject
 * compares by identity and destroyItem removes that same view.
 */
package com.selnedor.rc.comic.list

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.selnedor.rc.c.listeners.ItemClickListener
import com.selnedor.rc.core.GlideUtils
import com.selnedor.rc.data.model.SlideModel

/**
 * The pages of ImageSlider: one image a slide (its URL, else its drawable), with its title if it has one.
 * A tap on a page reports the page position.
 */
class ImageSliderAdapter(
    private val context: Context, private val imageList: List<SlideModel>, private val radius: Int,
    private val errorImage: Int, private val placeholder: Int, private val centerCrop: Boolean
) : PagerAdapter() {
    /**
     * Null until setItemClickListener runs; taps before that do nothing.
     */
    private var itemClickListener: ItemClickListener? = null

    fun setItemClickListener(itemClickListener: ItemClickListener) {
        this.itemClickListener = itemClickListener
    }

    override fun getCount(): Int = imageList.size

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val slide = imageList[position]
        val page = FrameLayout(context)
        val image = ImageView(context)
        page.addView(image, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // The title is added after the image, so it draws on top of it. Its padding is given in
        // raw pixels, not dp.
        slide.title?.let {
            val title = TextView(context)
            title.text = it
            title.setTextColor(Color.WHITE)
            title.setBackgroundColor(0x66000000)
            title.setPadding(24, 12, 24, 12)
            page.addView(title, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        }
        var options = RequestOptions().placeholder(placeholder).error(errorImage)
        // Order matters: the crop comes first, so the corners are cut from the cropped image.
        // Either the adapter-wide flag or the slide's own flag turns cropping on. For example,
        // centerCrop false, slide.centerCrop true and radius 8 give CenterCrop followed by
        // RoundedCorners(8); radius 0 keeps square corners.
        val transforms = listOfNotNull(
            if (centerCrop || slide.centerCrop) CenterCrop() else null, if (radius > 0) RoundedCorners(radius) else null)
        // With neither transform, the options keep only the placeholder and error images.
        if (transforms.isNotEmpty()) options = options.transform(*transforms.toTypedArray())
        // The URL wins; imagePath is loaded only when imageUrl is null.
        val request = if (slide.imageUrl != null) GlideUtils.with(context).load(slide.imageUrl)
            else GlideUtils.with(context).load(slide.imagePath)
        request.apply(options).into(image)
        // The position is captured when the page is built and reported as is on each tap.
        image.setOnClickListener { itemClickListener?.onItemClick(position) }
        // The pager expects instantiateItem to add the page to the container itself before
        // returning it.
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
