/*
 * Extension properties on a View, each searching that view and its descendants by id on every
 * read. Callers must use the fragment's inflated root or an ancestor of these views. A missing id
 * throws rather than giving null.
 */
package kotlinx.android.synthetic.main.fragment_bookshelf_tabs.view

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import com.selnedor.rc.R
import com.selnedor.rc.custom.ui.RcTabLayout

val View.bookshelfCancelTxt: TextView get() = findViewById(R.id.bookshelfCancelTxt)
val View.bookshelfHeader: ConstraintLayout get() = findViewById(R.id.bookshelfHeader)
val View.bookshelfTxt: TextView get() = findViewById(R.id.bookshelfTxt)
val View.bookshelfViewpager: ViewPager get() = findViewById(R.id.bookshelfViewpager)
val View.bookshelfClearHistoryTxt: TextView get() = findViewById(R.id.bookshelfClearHistoryTxt)
val View.bookshelfTabs: RcTabLayout get() = findViewById(R.id.bookshelfTabs)
