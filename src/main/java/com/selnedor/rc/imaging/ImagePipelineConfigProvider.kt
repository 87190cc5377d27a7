/*
 * Builds a Fresco ImagePipelineFactory from a fresh config. When lowRef is true, it enables
 * downsampling and decodes to RGB_565, which uses two bytes per pixel instead of four; otherwise
 * it decodes full ARGB_8888.
 */
package com.selnedor.rc.imaging

import android.content.Context
import android.graphics.Bitmap
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.core.ImagePipelineFactory
import com.facebook.imagepipeline.core.MemoryChunkType

object ImagePipelineConfigProvider {
    fun createImagePipelineFactory(context: Context, lowRef: Boolean) : ImagePipelineFactory {
        val builder = ImagePipelineConfig.newBuilder(context)
        builder.setDownsampleEnabled(lowRef)
        builder.setBitmapsConfig(if (lowRef) Bitmap.Config.RGB_565 else Bitmap.Config.ARGB_8888)
        builder.setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
        return ImagePipelineFactory(builder.build())
    }
}
