/*
 * Shrinks a TextView's text until it fits inside the padded view. resizeText binary-searches whole
 * pixel sizes from minTextSize up to just below the size last requested through setTextSize, lets
 * SizeTester lay the text out at each size, and applies the winner through super.setTextSize in
 * pixels. Nothing is resized before onSizeChanged has run once. Results are cached by text length,
 * and changes to the line limit, the bounds or the requested size clear that cache. The maxLines
 * field shadows TextView's own, with -1 meaning no limit.
 */
package com.selnedor.rc.custom.ui

import android.annotation.TargetApi
import android.content.Context
import android.content.res.Resources
import android.graphics.RectF
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.util.SparseIntArray
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView

class AutoResizeTextView : AppCompatTextView {

    companion object {
        // 不限制行數時使用的 maxLines
        private var defaultMaxLines = -1

        /**
         * Binary search to find the best size for the text.
         */
        private fun binarySearch(start: Int, end: Int, sizeTester: SizeChecker, availableSpace: RectF): Int {
            // Tests sizes from start to end - 1; checkFit here returns only -1 or 1, so the loop
            // always runs to the end. Example: with start 20, end 40 and sizes up to 33 fitting,
            // the probes are 29, 34, 31, 32 and 33, and 33 is returned. If even start overflows,
            // hi drops to start - 1 and that value is returned; if start >= end, start is returned
            // untested.
            var lastBest = start
            var lo = start
            var hi = end - 1
            var mid = 0
            while (lo <= hi) {
                // The unsigned shift keeps the midpoint non-negative even if lo + hi overflows
                // Int.
                mid = (lo + hi).ushr(1)
                val midValCmp = sizeTester.checkFit(mid, availableSpace)
                if (midValCmp < 0) {
                    lastBest = lo
                    lo = mid + 1
                } else if (midValCmp > 0) {
                    hi = mid - 1
                    lastBest = hi
                } else {
                    return mid
                }
            }
            // Make sure to return last best.
            return lastBest
        }

    }

    private var textSizeCache: SparseIntArray? = null
    private var originalTextSize: Float = 0.toFloat()

    // Attributes.
    private var spacingMultiplier = 1.0f
    private var spacingAdd = 0.0f
    private var useCache = true
    private var sizeInitialized: Boolean = false

    /**
     * The minimum size to use when resizing the text.
     */
    private var minTextSize: Float = 20f
    private var maxLines: Int = 0

    // Text size tester.
    private class SizeTester(private val view: AutoResizeTextView) : SizeChecker{
        /**
         * These getters read the owning view's fields on each call, so the tester always sees the
         * current paint, spacing and wrap width, and it writes into the view's shared
         * availableArea.
         */
        private val textPaint
            get() = view.textPaint
        private val spacingAdd
            get() = view.spacingAdd
        private val spacingMultiplier
            get() = view.spacingMultiplier
        private val availableArea
            get() = view.availableArea
        private val textWidth
            get() = view.textWidth

        @TargetApi(16)
        override fun checkFit(size: Int, availableSpace: RectF): Int {
            // The size is set on the view's private TextPaint copy, so the displayed paint changes
            // only when resizeText applies the result.
            textPaint!!.textSize = size.toFloat()

            val text = view.text.toString()
            if (view.maxLines == 1) {
                // A single line is measured directly: its height is the font spacing and its width
                // is the text's full advance, with no wrapping.
                availableArea.bottom = textPaint!!.fontSpacing
                availableArea.right = textPaint!!.measureText(text)
            } else {

                val staticLayout = StaticLayout(
                    text,
                    textPaint,
                    textWidth,
                    Layout.Alignment.ALIGN_NORMAL,
                    spacingMultiplier,
                    spacingAdd,
                    true
                )
                val max = view.maxLines
                // More lines than the limit counts as overflow at once, whatever the height.
                if (max != defaultMaxLines && staticLayout.lineCount > max) {
                    return 1
                }

                availableArea.bottom = staticLayout.height.toFloat()

                var maxWidth = -1
                val lineCount = staticLayout.lineCount
                for (i in 0 until lineCount) {
                    if (maxWidth < staticLayout.getLineWidth(i)) {
                        maxWidth = staticLayout.getLineWidth(i).toInt()
                    }
                }
                availableArea.right = maxWidth.toFloat()
            }
            // Moving the area to the origin lets contains compare it against textBounds, whose
            // left and top stay 0.
            availableArea.offsetTo(0f, 0f)

            return if (availableSpace.contains(availableArea))
                -1 // May be too small, don't worry about large size first.
            else
                1 // Text too big.
        }
    }
    private var textPaint: TextPaint? = null
    private var textBounds: RectF? = null
    private val availableArea: RectF = RectF()
    private val sizeTester: SizeChecker = SizeTester(this)
    private var textWidth: Int = 0

    // 建構子
    constructor(context: Context) : super(context) {
        initFields()
    }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initFields()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initFields()
    }

    private fun initFields() {
        this.textPaint = TextPaint(paint)
        this.originalTextSize = textSize
        this.textBounds = RectF()
        this.textSizeCache = SparseIntArray()
        // The field is still 0 here, meaning unset, so it becomes -1, the no-limit value.
        if (this.maxLines == 0) {
            // 如果沒有設定最大行數，使用默認值（無限行數）
            this.maxLines = defaultMaxLines
        }
    }

    override fun getMaxLines(): Int {
        return maxLines
    }

    // 覆寫方法
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // This flag is set before resizing because resizeText returns early until the view has
        // real measurements; the cache is cleared because fitted sizes depend on the bounds.
        this.sizeInitialized = true
        this.textSizeCache!!.clear()
        super.onSizeChanged(w, h, oldw, oldh)
        if (w != oldw || h != oldh) {
            resizeText()
        }
    }

    override fun onTextChanged(text: CharSequence, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        // The cache is not cleared here: its key is the text length alone, so new text of the same
        // length reuses the stored size.
        resizeText()
    }

    override fun setLineSpacing(add: Float, mult: Float) {
        super.setLineSpacing(add, mult)
        this.spacingMultiplier = mult
        spacingAdd = add
    }

    override fun setLines(lines: Int) {
        super.setLines(lines)
        // This sets the line limit that checkFit uses; sizes cached under the old limit are
        // dropped.
        this.maxLines = lines
        textSizeCache?.clear()
        resizeText()
    }

    override fun setMaxLines(maxLines: Int) {
        super.setMaxLines(maxLines)
        this.maxLines = maxLines
        textSizeCache?.clear()
        resizeText()
    }

    fun setMinTextSize(minTextSize: Float) {
        this.minTextSize = minTextSize
        resizeText()
    }

    override fun setSingleLine() {
        super.setSingleLine()
        maxLines = 1
        textSizeCache?.clear()
        resizeText()
    }

    override fun setTextSize(size: Float) {
        // The value is in scaled pixels, as TextView's own setTextSize(float) takes it.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
    }

    /**
     * Binary search algorithm
     * 使用 Binary Search 的方式，
     * 在最小字與最大字之間，查找最適合 View 范圍的文字大小
     */
    private fun findBestSize(minTextSize: Int, maxTextSize: Int, sizeTester: SizeChecker, availableSpace: RectF) : Int{
        //沒cache
        if (!useCache) {
            return binarySearch(minTextSize, maxTextSize, sizeTester, availableSpace)
        }
        //有cache
        val key = this.text.toString().length
        // SparseIntArray returns 0 for a missing key, so 0 marks a cache miss.
        var best = textSizeCache!!.get(key)
        return if (best == 0) {
            best = binarySearch(minTextSize, maxTextSize, sizeTester, availableSpace)
            textSizeCache!!.put(key, best)
            best
        }else {
            best
        }

    }

    private fun resizeText() {
        if (!sizeInitialized) {
            return
        }

        val minTextSize = minTextSize.toInt()
        // This is the content box inside the compound padding; textWidth is also the wrap width
        // SizeTester lays text out with.
        val vHeight = measuredHeight - compoundPaddingBottom - compoundPaddingTop
        textWidth = measuredWidth - compoundPaddingLeft - compoundPaddingRight
        textBounds!!.right = textWidth.toFloat()
        textBounds!!.bottom = vHeight.toFloat()

        // The search stops at maxTextSize - 1, so the text never exceeds the requested size.
        val maxTextSize = originalTextSize.toInt()
        val computeSize = findBestSize(minTextSize, maxTextSize, sizeTester, textBounds!!)

        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, computeSize.toFloat())
    }

    override fun setSingleLine(singleLine: Boolean) {
        super.setSingleLine(singleLine)

        // Single-line mode switches checkFit to direct measurement; leaving it restores the
        // no-limit value.
        maxLines = if (singleLine) {
            1
        } else {
            defaultMaxLines
        }
        textSizeCache?.clear()

        resizeText()
    }


    override fun setTextSize(unit: Int, size: Float) {
        val context = getContext()
        val r: Resources = if (context == null) {
            Resources.getSystem()
        } else {
            context.getResources()
        }
        // The requested size is only recorded here, in pixels, as the search's upper bound;
        // resizeText applies the fitted size through super so it does not come back to this
        // method.
        originalTextSize = TypedValue.applyDimension(unit, size, r.getDisplayMetrics())
        textSizeCache!!.clear()

        resizeText()
    }

    /**
     * Interface for testing a size for a given text.
     */
    private interface SizeChecker  {
        /**
         * Checks how a the text would fit.
         *
         * @param size The text size to test with.
         * @param availableSpace The available space.
         * @return -1 if the text fits, 0 if exact fit, +1 if overflow.
         */
        fun checkFit(size: Int, availableSpace: RectF): Int
    }

}
