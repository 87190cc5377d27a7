/*
 * Subclasses Fresco's SimpleDraweeView and only forwards the three standard view constructors,
 * adding no behaviour of its own.
 */
package com.selnedor.rc.custom.ui

import android.content.Context
import android.util.AttributeSet

class RetryDraweeView : com.facebook.drawee.view.SimpleDraweeView
{
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)


}
