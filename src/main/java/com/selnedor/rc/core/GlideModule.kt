/*
 * Sets Glide's default request options: the animation pool, ARGB_8888 decoding and no hardware
 * bitmaps, so decoded bitmaps stay in ordinary memory.
 */
package com.selnedor.rc.core

import android.content.Context
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions

class GlideModule : AppGlideModule() {
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        builder.setDefaultRequestOptions(
            RequestOptions().useAnimationPool(true).format(DecodeFormat.PREFER_ARGB_8888).disallowHardwareConfig())
    }
}
