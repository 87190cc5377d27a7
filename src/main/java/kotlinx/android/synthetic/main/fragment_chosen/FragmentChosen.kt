/*
 * Fragment extensions for the chosen page, read through requireView(). They throw when the view is
 * absent and repeat the lookup on each access.
 */
package kotlinx.android.synthetic.main.fragment_chosen

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.biao.pulltorefresh.PtrLayout
import com.selnedor.rc.R
import com.selnedor.rc.custom.ui.LoadingView

val Fragment.chosenRefreshLayout: PtrLayout get() = requireView().findViewById(R.id.chosenRefreshLayout)
val Fragment.chosenList: RecyclerView get() = requireView().findViewById(R.id.chosenList)
val Fragment.chosenLoadingView: LoadingView get() = requireView().findViewById(R.id.chosenLoadingView)
