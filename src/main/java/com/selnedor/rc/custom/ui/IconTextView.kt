package com.selnedor.rc.custom.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View

/**
 * A view that holds a text, an icon and a custom layout id.
 */
class IconTextView : View {
    /**
     * Only this class can set it. Nothing in the shown code assigns it.
     */
    var mText: CharSequence? = null
        private set
    var mIcon: Drawable? = null
    var mCustomLayout = 0
        private set

    constructor(context: Context?) : super(context) {}
}
