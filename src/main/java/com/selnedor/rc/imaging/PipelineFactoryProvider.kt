package com.selnedor.rc.imaging

import android.content.Context
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilderSupplier
import com.facebook.imagepipeline.core.ImagePipelineFactory

object PipelineFactoryProvider {
    /**
     * Uses the application context so the factory does not hold an Activity.
     */
    fun createImagePipelineFactory(context: Context, config: ImagePipelineFactory): PipelineDraweeControllerBuilderSupplier {
        return PipelineDraweeControllerBuilderSupplier(context.applicationContext, config, null)
    }
}
