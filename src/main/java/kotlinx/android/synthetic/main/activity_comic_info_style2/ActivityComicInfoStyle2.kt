/*
 * Extension properties on Activity for the comic info screen's views. Each read runs findViewById
 * again with nothing cached, so hot code should keep the result in a local. The declared type
 * fixes the cast: a view of another class throws a ClassCastException. A missing id, or a read
 * before the layout is set, throws instead of returning null, because the getters declare non-null
 * types.
 */
package kotlinx.android.synthetic.main.activity_comic_info_style2

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.selnedor.rc.R
import com.selnedor.rc.custom.ui.RcTabLayout

val Activity.infoStyle2Title: TextView get() = findViewById(R.id.infoStyle2Title)
/**
 * The view with this id must be an androidx Toolbar, not the platform one, or the read throws.
 */
val Activity.infoStyle2CollapsingHeader: Toolbar get() = findViewById(R.id.infoStyle2CollapsingHeader)
val Activity.infoStyle2ExpandedHeader: ConstraintLayout get() = findViewById(R.id.infoStyle2ExpandedHeader)
val Activity.infoMoveToNext: TextView get() = findViewById(R.id.infoMoveToNext)
val Activity.infoStyle2AppbarLayout: AppBarLayout get() = findViewById(R.id.infoStyle2AppbarLayout)
/**
 * An extension on Activity; inside a View subclass, the View's own rootView is a different member.
 */
val Activity.rootView: CoordinatorLayout get() = findViewById(R.id.rootView)
val Activity.infoStyle2Tabs: RcTabLayout get() = findViewById(R.id.infoStyle2Tabs)
val Activity.infoStyle2TopImg: ImageView get() = findViewById(R.id.infoStyle2TopImg)
val Activity.infoStyle2ToolbarBack: ImageView get() = findViewById(R.id.infoStyle2ToolbarBack)
val Activity.infoStyle2Pager: ViewPager get() = findViewById(R.id.infoStyle2Pager)
val Activity.infoAddCollectionWrapper: ConstraintLayout get() = findViewById(R.id.infoAddCollectionWrapper)
val Activity.infoAddCollectionImg: ImageView get() = findViewById(R.id.infoAddCollectionImg)
val Activity.infoStyle2ToolbarContinue: TextView get() = findViewById(R.id.infoStyle2ToolbarContinue)
val Activity.infoStyle2Cover: ImageView get() = findViewById(R.id.infoStyle2Cover)
val Activity.infoStyle2CollapsingTitle: TextView get() = findViewById(R.id.infoStyle2CollapsingTitle)
val Activity.infoStyle2AuthorTitleName: TextView get() = findViewById(R.id.infoStyle2AuthorTitleName)
val Activity.infoStyle2UpdateVolume: TextView get() = findViewById(R.id.infoStyle2UpdateVolume)
val Activity.infoAddCollection: TextView get() = findViewById(R.id.infoAddCollection)
