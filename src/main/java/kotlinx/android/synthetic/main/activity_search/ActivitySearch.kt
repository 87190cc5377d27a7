/*
 * Extension properties on Activity for the search screen's views. Each read runs findViewById
 * again, and the declared type is the cast applied to the result. A missing id or a view of
 * another class throws on read rather than yielding null.
 */
package kotlinx.android.synthetic.main.activity_search

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.selnedor.rc.R
import com.selnedor.rc.custom.ui.LoadingView

val Activity.searchLoadingView: LoadingView get() = findViewById(R.id.searchLoadingView)
val Activity.searchTagArea: ConstraintLayout get() = findViewById(R.id.searchTagArea)
val Activity.searchBarInputBtn: ImageView get() = findViewById(R.id.searchBarInputBtn)
val Activity.searchBarDivider: View get() = findViewById(R.id.searchBarDivider)
val Activity.searchTagTitle: TextView get() = findViewById(R.id.searchTagTitle)
val Activity.searchBarHeader: ConstraintLayout get() = findViewById(R.id.searchBarHeader)
/**
 * EditText gives callers the editable text and input listeners without a cast.
 */
val Activity.searchBarInput: EditText get() = findViewById(R.id.searchBarInput)
val Activity.searchBarCancel: TextView get() = findViewById(R.id.searchBarCancel)
val Activity.searchTagRefresh: TextView get() = findViewById(R.id.searchTagRefresh)
val Activity.searchGenericList: RecyclerView get() = findViewById(R.id.searchGenericList)
