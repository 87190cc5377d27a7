/*
 * Draws a white page label at the canvas centre, then a track bar and a progress bar over it. The
 * progress bar's length follows the drawable level from 0 to 10000, running along the bottom edge,
 * or down the left edge when vertical. Setters and level changes call invalidateSelf. All drawing
 * shares one Paint and one Path, which are reset on each draw.
 */
package com.selnedor.rc.imaging

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import com.facebook.drawee.drawable.CloneableDrawable
import com.facebook.drawee.drawable.DrawableUtils
import kotlin.math.min

class PagerIndicatorDrawable : Drawable(), CloneableDrawable {
    private var cornerRadius: Int = 0

    // Drawable level, 0..10000
    private var level = 0

    private val clipPath: Path

    private var vertical = false

    private val paint: Paint

    private val progressRect = RectF()

    private var barPadding: Int = 10

    private var barThickness: Int = 20

    private var hideWhenEmpty = false

    private var progressColor = -0x7fff7f01

    private var trackColor = Int.MIN_VALUE

    private var page = "1"

    // Alpha set by the host, applied over each colour as it is drawn.
    private var drawAlpha = 255

    init {
        this.paint = Paint(Paint.ANTI_ALIAS_FLAG)
        this.clipPath = Path()
    }

    fun setTrackColor(trackColor: Int) {
        if (this.trackColor != trackColor) {
            this.trackColor = trackColor
            invalidateSelf()
        }
    }

    fun setProgressColor(progressColor: Int) {
        if (this.progressColor != progressColor) {
            this.progressColor = progressColor
            invalidateSelf()
        }
    }

    override fun draw(canvas: Canvas) {
        // With hideWhenEmpty set, level 0 draws nothing, not even the page label.
        if (hideWhenEmpty && level == 0) {
            return
        }
        drawPageLabel(canvas)
        if (vertical) {
            // The track is drawn at full level 10000 first, then the progress bar on top of it.
            drawVerticalBar(canvas, 10000, trackColor)
            drawVerticalBar(canvas, level, progressColor)
        } else {
            drawHorizontalBar(canvas, 10000, trackColor)
            drawHorizontalBar(canvas, level, progressColor)
        }
    }

    override fun getOpacity(): Int {
        // Uses whatever colour the most recent draw left on the paint.
        return DrawableUtils.getOpacityFromColor(paint.color)
    }

    override fun getPadding(padding: Rect): Boolean {
        padding.set(barPadding, barPadding, barPadding, barPadding)
        return barPadding != 0
    }

    override fun onLevelChange(level: Int): Boolean {
        this.level = level
        invalidateSelf()
        return true
    }

    override fun setAlpha(alpha: Int) {
        // Only stored, because drawBar and drawPageLabel overwrite paint.alpha on every draw.
        drawAlpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    /**
     * Copies configuration but not the level, drawAlpha or colour filter, so a clone starts at
     * level 0 and full alpha.
     */
    override fun cloneDrawable(): Drawable = PagerIndicatorDrawable().also {
        it.cornerRadius = cornerRadius; it.vertical = vertical; it.barPadding = barPadding; it.barThickness = barThickness
        it.hideWhenEmpty = hideWhenEmpty; it.progressColor = progressColor; it.trackColor = trackColor; it.page = page
    }

    private fun drawVerticalBar(canvas: Canvas, level: Int, color: Int) {
        val rect = bounds
        // Bar length scales with level: a 200-pixel-high bounds with padding 10 at level 5000
        // gives (200 - 20) * 5000 / 10000 = 90. Multiplying before dividing keeps integer
        // precision.
        val barHeight = (rect.height() - 2 * barPadding) * level / 10000
        val left = rect.left + barPadding
        val top = rect.top + barPadding
        progressRect[left.toFloat(), top.toFloat(), (left + barThickness).toFloat()] =
            (top + barHeight).toFloat()
        drawBar(canvas, color)
    }

    fun getPage(): String {
        return page
    }

    fun setPage(page: String) {
        if (this.page != page) {
            this.page = page
            invalidateSelf()
        }
    }

    private fun drawHorizontalBar(canvas: Canvas, level: Int, color: Int) {
        val rect = bounds
        val barWidth = (rect.width() - 2 * barPadding) * level / 10000
        val left = rect.left + barPadding
        val bottom = rect.bottom - barPadding
        progressRect[left.toFloat(), (bottom - barThickness).toFloat(), (left + barWidth).toFloat()] =
            bottom.toFloat()
        drawBar(canvas, color)
    }

    private fun drawBar(canvas: Canvas, color: Int) {
        paint.color = color
        // Scales the colour's own alpha by the host alpha: a colour alpha of 128 with drawAlpha
        // 128 becomes 128 * 128 / 255 = 64.
        paint.alpha = Color.alpha(color) * drawAlpha / 255
        paint.style = Paint.Style.FILL_AND_STROKE
        clipPath.reset()
        clipPath.fillType = Path.FillType.EVEN_ODD
        clipPath.addRoundRect(
            progressRect,
            min(cornerRadius, barThickness / 2).toFloat(),
            min(cornerRadius, barThickness / 2).toFloat(),
            Path.Direction.CW
        )
        canvas.drawPath(clipPath, paint)
    }

    private fun drawPageLabel(canvas: Canvas) {
        paint.strokeWidth = 3.0f
        paint.textSize = 120.0f
        paint.color = Color.WHITE
        paint.alpha = drawAlpha
        paint.textAlign = Paint.Align.CENTER
        val rect = Rect()
        paint.getTextBounds(page, 0, page.length, rect)
        // Positions by canvas size rather than the drawable's bounds, with the baseline at the
        // vertical centre.
        canvas.drawText(page, canvas.width / 2.0f, canvas.height / 2.0f, paint)
    }
}
