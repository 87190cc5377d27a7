/*
 * Extension properties on Fragment for the category page. Each read goes through requireView(),
 * which throws while the fragment has no view, before it is created or after it is destroyed. Each
 * read then repeats the id lookup, and a missing id or a view of another class also throws.
 */
package kotlinx.android.synthetic.main.fragment_category

import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.biao.pulltorefresh.PtrLayout
import com.selnedor.rc.R
import com.selnedor.rc.custom.ui.LoadingView

val Fragment.cateHeader: ConstraintLayout get() = requireView().findViewById(R.id.cateHeader)
val Fragment.cateSearchBtn: ImageView get() = requireView().findViewById(R.id.cateSearchBtn)
val Fragment.cateList: RecyclerView get() = requireView().findViewById(R.id.cateList)
val Fragment.cateRefreshLayout: PtrLayout get() = requireView().findViewById(R.id.cateRefreshLayout)
val Fragment.cateLoadingView: LoadingView get() = requireView().findViewById(R.id.cateLoadingView)
