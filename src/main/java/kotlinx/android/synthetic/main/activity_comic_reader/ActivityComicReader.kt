/*
 * Extension properties on Activity for the comic reader's views. Each read runs findViewById
 * again, with nothing cached. The declared type is the cast applied to the view, so a view of
 * another class throws a ClassCastException. A missing id throws rather than giving null, because
 * each getter declares a non-null type. These getters are only valid after the activity has set
 * its layout.
 */
package kotlinx.android.synthetic.main.activity_comic_reader

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.selnedor.rc.R
import com.selnedor.rc.custom.ui.CustomSwipeRefreshLayout
import com.selnedor.rc.custom.ui.ReadingStatusView
import com.selnedor.rc.custom.ui.ZoomRecyclerView
import com.warkiz.widget.IndicatorSeekBar

val Activity.readerAddCollect: TextView get() = findViewById(R.id.readerAddCollect)
val Activity.catalogTag1: TextView get() = findViewById(R.id.catalogTag1)
val Activity.catalogTag2: TextView get() = findViewById(R.id.catalogTag2)
val Activity.catalogTag3: TextView get() = findViewById(R.id.catalogTag3)
val Activity.seekBar2: IndicatorSeekBar get() = findViewById(R.id.seekBar2)
val Activity.readingStatus: ReadingStatusView get() = findViewById(R.id.readingStatus)
val Activity.readerProgress: TextView get() = findViewById(R.id.readerProgress)
val Activity.readerChapterTitle: TextView get() = findViewById(R.id.readerChapterTitle)
/**
 * Typed as CustomSwipeRefreshLayout, so its pull and refresh calls are reachable from the activity
 * without a cast.
 */
val Activity.readerRefreshLayout: CustomSwipeRefreshLayout get() = findViewById(R.id.readerRefreshLayout)
val Activity.readerOpenCatalog: TextView get() = findViewById(R.id.readerOpenCatalog)
/**
 * Typed as plain View, so callers get only View members unless they cast.
 */
val Activity.testCloseCatalog: View get() = findViewById(R.id.testCloseCatalog)
val Activity.readerBackBtnWrapper: ImageView get() = findViewById(R.id.readerBackBtnWrapper)
val Activity.readerReportErrorWrapper: TextView get() = findViewById(R.id.readerReportErrorWrapper)
val Activity.readerShareBtnWrapper: TextView get() = findViewById(R.id.readerShareBtnWrapper)
val Activity.readerPerPage: TextView get() = findViewById(R.id.readerPerPage)
val Activity.readerNextPage: TextView get() = findViewById(R.id.readerNextPage)
val Activity.readerCatalogSortingWrapper: ConstraintLayout get() = findViewById(R.id.readerCatalogSortingWrapper)
val Activity.readerFooterController: ConstraintLayout get() = findViewById(R.id.readerFooterController)
val Activity.readerRightController: LinearLayout get() = findViewById(R.id.readerRightController)
val Activity.readerHeaderController: ConstraintLayout get() = findViewById(R.id.readerHeaderController)
val Activity.readerCatalogTabs: LinearLayout get() = findViewById(R.id.readerCatalogTabs)
val Activity.readerCatalogController: ConstraintLayout get() = findViewById(R.id.readerCatalogController)
/**
 * Also typed as plain View; the name is used as it stands.
 */
val Activity.ReaderGestureMenu: View get() = findViewById(R.id.ReaderGestureMenu)
/**
 * Typed as ZoomRecyclerView, so the view with this id must be that class or a subclass.
 */
val Activity.readerView: ZoomRecyclerView get() = findViewById(R.id.readerView)
val Activity.readerCatalogList: RecyclerView get() = findViewById(R.id.readerCatalogList)
val Activity.readerCatalogSortingImg: ImageView get() = findViewById(R.id.readerCatalogSortingImg)
val Activity.readingModeImg: ImageView get() = findViewById(R.id.readingModeImg)
val Activity.readerCatalogSortingTxt: TextView get() = findViewById(R.id.readerCatalogSortingTxt)
val Activity.readingModeText: TextView get() = findViewById(R.id.readingModeText)
