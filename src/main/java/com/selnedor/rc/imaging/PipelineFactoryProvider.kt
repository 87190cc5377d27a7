package com.selnedor.rc.imaging

import android.content.Context
import b.a.g.d.j
import com.facebook.drawee.backends.pipeline.f

object PipelineFactoryProvider {
    /**
     * Uses the application context so the factory does not hold an Activity.
     */
    fun createImagePipelineFactory(context: Context, config: j): f {
        return f(context.applicationContext, config, null)
    }
}
