/*
 * Extension properties on a View for the collect list page, each searching that view's subtree by
 * id on every read. A missing id throws rather than returning null, so callers must pass a root
 * that contains these views.
 */
package kotlinx.android.synthetic.main.fragment_collect_list.view

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selnedor.rc.R

val View.bookshelfController: LinearLayout get() = findViewById(R.id.bookshelfController)
val View.goFindSomeBook: TextView get() = findViewById(R.id.goFindSomeBook)
val View.emptyImg: ImageView get() = findViewById(R.id.emptyImg)
val View.bookshelfDetailList: RecyclerView get() = findViewById(R.id.bookshelfDetailList)
val View.bookshelfSelectAll: TextView get() = findViewById(R.id.bookshelfSelectAll)
val View.bookshelfDelete: TextView get() = findViewById(R.id.bookshelfDelete)
