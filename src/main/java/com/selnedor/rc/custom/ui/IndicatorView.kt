/*
 * Compound view that inflates a title text and a progress text into itself. Each setter writes its
 * text and makes that view visible. The init block calls init with null attributes, so no XML
 * attributes are read.
 */
package com.selnedor.rc.custom.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.selnedor.rc.R
import kotlinx.android.synthetic.main.view_indicator.*

class IndicatorView(context: Context) : ConstraintLayout(context) {

    private fun init(attrs: AttributeSet?, defStyle: Int) {
        View.inflate(context, R.layout.view_indicator, this)

        indicatorTitle
        indicatorProgress
    }

    fun setIndicatorProgress(text: CharSequence) {
        indicatorProgress.text = text
        indicatorProgress.visibility = VISIBLE
    }

    fun setIndicatorTitle(text: CharSequence) {
        indicatorTitle.text = text
        indicatorTitle.visibility = VISIBLE
    }

    init {
        init(null, 0)
    }
}
