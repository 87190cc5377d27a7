/*
 * Flow layout that places tag chips left to right and starts a new row whenever the next chip
 * would pass the right edge. Style attributes read in the constructors are applied to each chip
 * that addTag creates. Chip clicks go through one shared ClickHandler to the registered listener,
 * along with the chip's text and tag. onMeasure sets rowHeight, and onLayout uses it to step rows,
 * so layout depends on the latest measure pass.
 */
package com.selnedor.rc.custom.ui.tags

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import com.selnedor.rc.R
import com.selnedor.rc.util.DensityUtil

class TagView : ViewGroup {
    private var listener: OnTagClickListener? = null

    private var verticalSpacing: Int = 0
    private var horizontalSpacing: Int = 0
    private var textSize: Float = 0.toFloat()

    private var normalTextColor: Int = 0
    private var clickTextColor: Int = 0

    private var backgroundResId = 0
    private var tagPaddingLeft = 0
    private var tagPaddingRight = 0
    private var tagPaddingTop = 0
    private var tagPaddingBottom = 0
    private var rowHeight = 0

    /**
     * One handler is shared by every chip; it forwards clicks to whichever listener is set at
     * click time.
     */
    private val clickListener: View.OnClickListener = ClickHandler(this)

    /**
     * This constructor skips readAttributes, so spacing, text size, padding and both colors all
     * stay 0.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        readAttributes(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        readAttributes(attrs, defStyle)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // The right limit, in this view's own coordinates, is compared with xpos, which starts at
        // paddingLeft. For example, with a width of 400 and padding of 10 on each side, chips must
        // end by 390.
        val width = r - l - paddingRight

        var xpos = paddingLeft
        var ypos = paddingTop

        var childCount = childCount

        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (View.GONE != child.visibility) {
                val childw = child.measuredWidth
                val childh = child.measuredHeight

                // Uses the same wrap test as onMeasure, so the row count it laid out matches the
                // measured height.
                if (xpos + childw > width) {
                    xpos = paddingLeft
                    // Every row moves down by the same rowHeight, so a shorter chip sits at the
                    // top of its row.
                    ypos += rowHeight
                }

                child.layout(xpos, ypos, xpos + childw, ypos + childh)
                xpos += childw + horizontalSpacing
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        val heightSize = MeasureSpec.getSize(heightMeasureSpec) - paddingTop - paddingBottom

        // Children get at most the inner width, so a chip never measures wider than one row.
        val childWidthSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        // Children get an unspecified height unless the parent's mode is AT_MOST; an EXACTLY
        // parent also leaves children unspecified.
        var childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)

        if (MeasureSpec.AT_MOST == heightMode) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST)
        }

        // Positions here are within the padding, where widthSize and heightSize are measured.
        var xpos = 0
        var rows = 1
        var childCount = childCount

        // Reset on every pass, so rowHeight reflects only the current visible children.
        rowHeight = 0

        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (View.GONE != child.visibility) {
                child.measure(childWidthSpec, childHeightSpec)
                val childw = child.measuredWidth
                // rowHeight is the tallest chip plus verticalSpacing, so the total height also
                // includes spacing below the last row.
                rowHeight = Math.max(rowHeight, child.measuredHeight + verticalSpacing)

                // Wrap check. For example, with width 300, xpos 250 and a 60 px chip, 310 > 300,
                // so the chip starts a new row. Rows are counted, as onLayout steps each one by the
                // final rowHeight.
                if (xpos + childw > widthSize) {
                    xpos = 0
                    rows++
                }
                xpos += childw + horizontalSpacing
            }
        }

        // In EXACTLY mode the parent's inner height is kept unchanged.
        var height = heightSize

        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED)
            height = rows * rowHeight
        else if (MeasureSpec.AT_MOST == MeasureSpec.getMode(heightMeasureSpec)) {
            // Shrinks only when the content is smaller. For example, 3 rows of 40 = 120 < 200
            // gives 120, while 6 rows = 240 keeps 200.
            if (rows * rowHeight < heightSize)
                height = rows * rowHeight
        }
        // Adds the padding back that was subtracted at the start.
        setMeasuredDimension(widthSize + paddingLeft + paddingRight, height + paddingTop + paddingBottom)
    }

    fun setOnTagClickListener(l: OnTagClickListener) {
        this.listener = l
    }

    private class ClickHandler internal constructor(private val tagView: TagView) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Only clicks on TagChip views are reported; the listener gets the chip's text and its
            // tag object.
            if (v != null && v is TagChip) {
                val tagChip = v

                if (null != tagView.listener) {
                    val tagText = tagChip.text.toString()
                    val tag = tagChip.tag
                    tagView.listener!!.onTagClick(tagView, tagText, tag)
                }
            }
        }

    }

    private fun readAttributes(attrs: AttributeSet?, defStyle: Int) {
        if(null == attrs) {
            return
        }

        // Values fall back to defStyle and then to the defaults below; ta is recycled once reading
        // is done.
        val ta = context.theme.obtainStyledAttributes(attrs, R.styleable.TagView, defStyle, 0)

        // Defaults are 6dp vertical and 4dp horizontal spacing, 12sp text and black for both
        // colors.
        verticalSpacing = ta.getDimensionPixelSize(R.styleable.TagView_android_verticalSpacing,
                DensityUtil.dpToPx(6))
        horizontalSpacing = ta.getDimensionPixelSize(R.styleable.TagView_tagHorizontalSpacing,
                DensityUtil.dpToPx(4))
        // Stored in pixels and applied later with COMPLEX_UNIT_PX, so the size is not scaled a
        // second time.
        textSize = ta.getDimensionPixelSize(R.styleable.TagView_tagTextSize,
                DensityUtil.spToPx(12).toInt()).toFloat()
        normalTextColor = ta.getColor(R.styleable.TagView_tagNormalTextColor, Color.BLACK)
        clickTextColor = ta.getColor(R.styleable.TagView_tagClickTextColor, Color.BLACK)
        tagPaddingLeft = ta.getDimensionPixelSize(R.styleable.TagView_tagPaddingLeft, 0)
        tagPaddingRight = ta.getDimensionPixelSize(R.styleable.TagView_tagPaddingRight, 0)
        tagPaddingTop = ta.getDimensionPixelSize(R.styleable.TagView_tagPaddingTop, 0)
        tagPaddingBottom = ta.getDimensionPixelSize(R.styleable.TagView_tagPaddingBottom, 0)
        backgroundResId = ta.getResourceId(R.styleable.TagView_tagBackground, 0)
        ta.recycle()
    }

    /**
     * Empty text is ignored. Every chip gets the current style fields, so style changes made after
     * a chip is added do not affect it.
     */
    fun addTag(tagText: String, tag: Any?) {
        if (TextUtils.isEmpty(tagText)) {
            return
        }

        val tagChip = TagChip(context)
        tagChip.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        tagChip.setNormalTextColor(normalTextColor)
        tagChip.setClickTextColor(clickTextColor)
        tagChip.setPadding(tagPaddingLeft,
                tagPaddingTop, tagPaddingRight, tagPaddingBottom)
        tagChip.setOnClickListener(clickListener)
        // A resource id of 0 means no background attribute was given, and the chip keeps its
        // default background.
        if (backgroundResId != 0) {
            tagChip.setBackgroundDrawable(context.resources.getDrawable(backgroundResId))
        }
        tagChip.text = tagText

        // A null tag leaves the chip's tag unset.
        if (tag != null) {
            tagChip.tag = tag
        }

        // addView requests a new layout, so the chip is measured and wrapped into place.
        addView(tagChip)
        invalidate()
    }

    /**
     * Removes every chip and requests a fresh measure and layout, so the height shrinks to fit.
     */
    fun clearTags() {
        removeAllViews()
        invalidate()
        requestLayout()
    }

    interface OnTagClickListener {
        /**
         * Receives the TagView itself, the chip's text and the tag object that was passed to
         * addTag.
         */
        fun onTagClick(view: View, tagText: String, tag: Any)
    }
}
