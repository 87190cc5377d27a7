/*
 * Wraps a given Fresco ImagePipelineFactory in a controller builder supplier tied to the
 * application context rather than the passed context.
 */
package com.selnedor.rc.imaging

import android.content.Context
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilderSupplier
import com.facebook.imagepipeline.core.ImagePipelineFactory

object PipelineFactoryProvider {
    fun createControllerBuilderSupplier(context: Context, pipelineFactory: ImagePipelineFactory): PipelineDraweeControllerBuilderSupplier {
        return PipelineDraweeControllerBuilderSupplier(context.applicationContext, pipelineFactory, null)
    }
}
