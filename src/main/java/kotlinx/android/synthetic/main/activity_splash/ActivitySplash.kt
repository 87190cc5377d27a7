/*
 * One lookup of the splash screen's appVer TextView, run again on each read.
 */
package kotlinx.android.synthetic.main.activity_splash

import android.app.Activity
import android.widget.TextView
import com.selnedor.rc.R

val Activity.appVer: TextView get() = findViewById(R.id.appVer)
