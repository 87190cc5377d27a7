package com.selnedor.rc.imaging

import android.content.Context
import android.graphics.Bitmap
import b.a.g.d.h
import b.a.g.d.j

object ImagePipelineConfigProvider {
    fun createImagePipelineConfig(context: Context, lowRef: Boolean) : j {
        val builder = h.b(context)
        // lowRef also selects RGB_565, which has no alpha and uses 2 bytes per pixel instead of 4.
        builder.a(lowRef)
        builder.a(if (lowRef) Bitmap.Config.RGB_565 else Bitmap.Config.ARGB_8888)
        return j(builder.a())
    }
}
