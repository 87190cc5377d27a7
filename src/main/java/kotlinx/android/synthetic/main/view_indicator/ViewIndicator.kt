/*
 * Gives any View typed lookups, by resource id, for the indicator layout's title and progress
 * texts.
 */
package kotlinx.android.synthetic.main.view_indicator

import android.view.View
import android.widget.TextView
import com.selnedor.rc.R

val View.indicatorTitle: TextView get() = findViewById(R.id.indicatorTitle)
val View.indicatorProgress: TextView get() = findViewById(R.id.indicatorProgress)
