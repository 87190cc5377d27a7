/*
 * Draws a bitmap resource centred in its bounds, loading it lazily through Glide at the bounds'
 * size and holding it only through a soft reference. Each draw either paints the cached bitmap or,
 * when it is missing or recycled, starts a load. The load's callback stores the result and calls
 * invalidateSelf, so the next draw paints it.
 */
package com.selnedor.rc.drawables

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.selnedor.rc.core.GlideUtils
import java.lang.ref.SoftReference

class BitmapPlaceholderDrawable(private val context: Context, private val resourceId: Int) : Drawable() {
    /**
     * Soft so the system can reclaim the bitmap under memory pressure; draw then simply reloads
     * it.
     */
    private var bitmapRef: SoftReference<Bitmap>? = null
    private val paint = Paint()

    override fun draw(canvas: Canvas) {
        if (bitmapRef?.get() != null) {
            val bitmap = bitmapRef?.get()!!
            if (!bitmap.isRecycled) {
                val r = Rect(0, 0, bitmap.width, bitmap.height)
                // Centres the bitmap: bounds 100 wide with a 60-wide bitmap give x = 20, and a
                // bitmap larger than the bounds gets a negative offset.
                val x = ((bounds.width() - bitmap.width)/2.0).toInt()
                val y = ((bounds.height() - bitmap.height)/2.0).toInt()
                val r2 = Rect(x, y, bitmap.width + x, bitmap.height + y)
                canvas.drawBitmap(bitmap, r, r2, paint)
                return
            } else {
                // Drops the recycled bitmap so the load below replaces it.
                bitmapRef = null
            }
        }
        // Load the bitmap at the current bounds size and redraw once it arrives
        if (bounds.width() > 0 && bounds.height() > 0) {
            GlideUtils.with(context).asBitmap()
                .load(resourceId)
                .fitCenter()
                .into(object : CustomTarget<Bitmap>(bounds.width(), bounds.height()) {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        bitmapRef = SoftReference(resource)
                        invalidateSelf()
                    }
                    override fun onLoadCleared(placeholder: Drawable?) {}
                })
        }
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        if (colorFilter == null) return
        paint.colorFilter = colorFilter
    }

    override fun getOpacity(): Int {
       return PixelFormat.TRANSLUCENT
    }
}
