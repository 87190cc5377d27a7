/*
 * Shows one line of reading status: volume name, page status, a label, the current time and the
 * battery level. Two broadcast receivers are registered while the view is attached and
 * unregistered when it is detached. Each receiver stores its value in a field and then rebuilds
 * the whole line from all the fields. The battery receiver also swaps the battery icon according
 * to the charge level.
 */
package com.selnedor.rc.custom.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.selnedor.rc.R
import com.selnedor.rc.core.GlideUtils
import com.selnedor.rc.utils.ReaderInfo
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class ReadingStatusView : ConstraintLayout {

    constructor(context: Context) : super(context) {
        inflateLayout()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflateLayout()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflateLayout()
    }

    /**
     * Level as delivered in EXTRA_LEVEL. It is treated as a percentage both for the icon and for
     * the text.
     */
    private var batteryLevel: Int = 0
    /**
     * Drawable id of the icon last loaded. Starting at 0, which is never a valid resource id,
     * makes the first battery broadcast always load an icon.
     */
    private var shownBatteryIcon: Int = 0
    private var volumeName: String = ""
    private var volumePageStatus: String = ""
    private var timeText: String = ""

    private val batteryReceiver = BatteryReceiver()
    private val timeReceiver = TimeReceiver()

    private inner class BatteryReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0)
            val isCharging: Boolean =
                    status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
            batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)

            // Charging wins over level. Otherwise, for example, 100 gives full, 56 gives grade A,
            // 55 and 45 give grade B, and 44 gives grade C.
            when {
                isCharging -> setBatteryIcon(R.drawable.ic_battery_charging)
                batteryLevel == 100 -> setBatteryIcon(R.drawable.ic_battery_full)
                batteryLevel > 55 -> setBatteryIcon(R.drawable.ic_battery_grade_a)
                batteryLevel in 45..55 -> setBatteryIcon(R.drawable.ic_battery_grade_b)
                batteryLevel < 45 -> setBatteryIcon(R.drawable.ic_battery_grade_c)
            }

            updateStatusText()
        }
    }

    private inner class TimeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val calendar: Calendar = Calendar.getInstance()
            // Formats in 24-hour hours and minutes, for example 14:05.
            val sdf = SimpleDateFormat("HH:mm", Locale.TAIWAN)

            // ACTION_TIME_TICK arrives once a minute; the time is also set on attach.
            timeText = sdf.format(calendar.time)
            updateStatusText()
        }
    }

    private fun setBatteryIcon(resId: Int) {

        // Reload the icon only when the drawable actually changes
        if (shownBatteryIcon != resId) {
            shownBatteryIcon = resId
            GlideUtils.with(context).load(resId).dontAnimate()
                    .into(findViewById<ImageView>(R.id.readerStatusBatteryIcon))
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the current battery state is delivered
        // soon after registering rather than only at the next change.
        context.registerReceiver(batteryReceiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))

        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_TIME_TICK)
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED)
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED)
        context.registerReceiver(timeReceiver, intentFilter)
        // The receiver ignores the intent's contents, so this synthetic intent just fills in the
        // time without waiting up to a minute for the first tick.
        timeReceiver.onReceive(context, Intent(Intent.ACTION_TIME_TICK))
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Pairs with the registration in onAttachedToWindow, so each receiver is registered at
        // most once while the view is attached.
        context.unregisterReceiver(batteryReceiver)
        context.unregisterReceiver(timeReceiver)
    }

    fun setVolumeName(name: String) {
        volumeName = name
        updateStatusText()
    }

    fun setVolumePageStatus(pageStatus: String) {
        volumePageStatus = pageStatus
        updateStatusText()
    }

    /**
     * Joins five fields with single spaces, for example volume, page status, label, "14:05",
     * "80%". An empty field leaves an extra space.
     */
    private fun updateStatusText() {
        findViewById<TextView>(R.id.readerStatusVolumeString).text = String.format(
                "%s %s %s %s %s",
                volumeName,
                volumePageStatus,
                ReaderInfo.getStatusLabel(context),

                timeText,
                "%d%%".format(batteryLevel)
        )
    }

    private fun inflateLayout() {
        View.inflate(context, R.layout.view_reading_status, this)
    }
}
