package com.selnedor.rc.custom.ui

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * Text shown collapsed to a few lines (the layout's maxLines, else 3) until expand() shows all of it.
 */
class ExpandableTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    init {
        // Without maxLines in the layout, TextView reports -1 or Int.MAX_VALUE. Both mean
        // unlimited, so 3 is used.
        if (maxLines < 0 || maxLines == Int.MAX_VALUE) maxLines = 3
        ellipsize = TextUtils.TruncateAt.END
    }

    fun expand() {
        // Ellipsizing is cleared so no trailing ellipsis is left once all lines show.
        ellipsize = null
        maxLines = Int.MAX_VALUE
    }
}
