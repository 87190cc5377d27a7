/*
 * Fragment extensions for the category detail page. Each read goes through requireView(), so it is
 * valid only while the fragment's view exists, and the lookup runs again on every read.
 */
package kotlinx.android.synthetic.main.fragment_category_detail

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.biao.pulltorefresh.PtrLayout
import com.selnedor.rc.R
import com.selnedor.rc.custom.ui.LoadingView

val Fragment.cateDetailList: RecyclerView get() = requireView().findViewById(R.id.cateDetailList)
val Fragment.cateListRefreshLayout: PtrLayout get() = requireView().findViewById(R.id.cateListRefreshLayout)
val Fragment.cateDetailLoadingView: LoadingView get() = requireView().findViewById(R.id.cateDetailLoadingView)
