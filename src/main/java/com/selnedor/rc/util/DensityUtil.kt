package com.selnedor.rc.util

import android.content.res.Resources
import android.util.TypedValue
import kotlin.random.Random

/**
 * Sizes in dp and sp turned into pixels of this screen, and the random picks the lists use.
 */
object DensityUtil {
    /**
     * System resources give the screen's density, whatever the app's configuration is.
     */
    private val metrics get() = Resources.getSystem().displayMetrics

    /**
     * Adding 0.5 rounds to the nearest pixel. For example, 10 dp at density 2.75 gives 27.5 + 0.5
     * = 28.
     */
    fun dpToPx(dp: Int): Int = (dp * metrics.density + 0.5f).toInt()

    fun spToPx(sp: Int): Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp.toFloat(), metrics)

    /** A random value in the range, both ends included; 0 for an empty range. */
    fun randomIn(range: IntRange): Int = if (range.isEmpty()) 0 else Random.nextInt(range.first, range.last + 1)

    /** The index result of the unlocked feed (unlock = 1) unlocks the daily section. */
    fun parseIndex(index: Int): Boolean = index == 1
}

fun Int.px(): Int = DensityUtil.dpToPx(this)

fun IntRange.random(): Int = DensityUtil.randomIn(this)
