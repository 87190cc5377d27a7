/*
 * Draws a RecyclerView's children scaled and shifted by its own pinch-zoom and pan state, without
 * changing the item layout. Touch events feed a ScaleGestureDetector whose listener multiplies and
 * clamps mScaleFactor and moves the translation about the pinch focus, while single-pointer moves
 * pan the content once it is zoomed past 1. dispatchDraw applies the translation and then the
 * scale, so a child point x appears at mTranX + mScaleFactor·x. Returns to the default or unit
 * scale run through one lazily built ValueAnimator that drives scale and both translations
 * together, and mScaling blocks panning while a pinch or animation is in progress.
 */
package com.selnedor.rc.custom.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.animation.DecelerateInterpolator

import androidx.recyclerview.widget.RecyclerView

import com.selnedor.rc.R

class ZoomRecyclerView : RecyclerView {

    /**
     * Set from the measure specs in onMeasure; the bounds below are computed from them, so they
     * stay 0 until the first measure.
     */
    var mViewWidth: Int = 0
    var mViewHeight: Int = 0
    /**
     * Canvas offset in pixels applied before scaling; 0 puts the content's top-left corner at the
     * view's.
     */
    var mTranX = 0f
    var mTranY = 0f
    var mScaleDetector: ScaleGestureDetector? = null
    var mScaleFactor = 0f
    var mLastTouchX = 0f
    var mLastTouchY = 0f
    /**
     * True during a pinch or scale animation; ACTION_MOVE skips panning while it is set.
     */
    private var mScaling = false
    private var mEnableScale = false
    var mScaleAnimator: ValueAnimator? = null
    /**
     * Point that animateScale keeps steady, taken from the last pinch focus or solved in
     * onScaleEnd.
     */
    var mScaleCenterX = 0f
    var mScaleCenterY = 0f
    /**
     * Most negative translation allowed, width·(1 − scale): at scale 2 in a 400 px wide view it is
     * −400, which brings the right edge of the 800 px content to the view's right edge.
     */
    var mMaxTranX = 0f
    var mMaxTranY = 0f
    var mMaxScaleFactor = 0f
    var mMinScaleFactor = 0f
    var mDefaultScaleFactor = 0f

    var mScaleDuration = 0

    /**
     * Id, not index, of the pointer whose moves drive panning, because indexes shift as fingers go
     * down and up.
     */
    var mActivePointerId: Int = INVALID_POINTER_ID

    private inner class ScaleListener : ScaleGestureDetector.OnScaleGestureListener {
        /**
         * Multiplies the running scale by the detector's step and clamps it to [min, max]; the
         * translation then shifts by focus × (old − new), e.g. going from 1 to 1.5 with focus x
         * 200 and mTranX 0 gives −100, and −100 + 1.5·200 = 200 keeps the focused content under
         * the finger.
         */
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val oldScaleFactor: Float = mScaleFactor
            mScaleFactor *= detector.scaleFactor
            mScaleFactor = Math.max(mMinScaleFactor, Math.min(mScaleFactor, mMaxScaleFactor))
            // Bounds follow the new scale so later pan clamping uses them.
            mMaxTranX = mViewWidth - mViewWidth * mScaleFactor
            mMaxTranY = mViewHeight - mViewHeight * mScaleFactor
            mScaleCenterX = detector.focusX
            mScaleCenterY = detector.focusY
            val tranX: Float = mTranX + mScaleCenterX * (oldScaleFactor - mScaleFactor)
            val tranY: Float = mTranY + mScaleCenterY * (oldScaleFactor - mScaleFactor)
            setTranslation(tranX, tranY)
            setScaling(true)
            invalidate()
            return true
        }

        /**
         * Returning true lets the detector go on to deliver onScale for this gesture.
         */
        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            return true
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) {
            // Only a pinch ending at or below the default scale animates back to the default; one
            // ending above it keeps its zoom.
            if (mScaleFactor <= mDefaultScaleFactor) {
                // Solves for the point that stays fixed while scaling toward 1, so zooming back
                // out undoes the translation. At scale exactly 1 this divides by 0, which gives NaN
                // for a zero translation and infinity for any other.
                mScaleCenterX = -mTranX / (mScaleFactor - 1)
                mScaleCenterY = -mTranY / (mScaleFactor - 1)
                // Either would spread NaN into the animated translation, so 0 is used instead.
                if (!mScaleCenterX.isFinite())
                    mScaleCenterX = 0f
                if (!mScaleCenterY.isFinite())
                    mScaleCenterY = 0f
                animateScale(mScaleFactor, mDefaultScaleFactor)
            }
            setScaling(false)
        }
    }

    /**
     * Repeat calls are ignored; turning zoom off animates back to scale 1, not the default scale,
     * when the content is zoomed.
     */
    fun setEnableScale(enable: Boolean) {
        if (mEnableScale == enable)
            return
        mEnableScale = enable
        if (!mEnableScale && mScaleFactor != 1f)
            animateScale(mScaleFactor, 1f)
    }

    fun setScaling(scaling: Boolean) {
        mScaling = scaling
    }

    /**
     * Writes the clamped translation back into the fields after a pan step.
     */
    private fun clampTranslation() {
        val difference: FloatArray = clampToBounds(mTranX, mTranY)
        mTranX = difference.get(0)
        mTranY = difference.get(1)
    }

    constructor(context: Context) : super(context) {
        initFromAttributes(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initFromAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initFromAttributes(attrs)
    }

    /**
     * Creates the detector and reads min, max, default scale and duration, falling back to 0.5, 2,
     * 1 and 300 ms without attributes; the current scale starts at the default.
     */
    private fun initFromAttributes(attrs: AttributeSet?) {
        mScaleDetector = ScaleGestureDetector(context, ScaleListener())
        if (attrs != null) {
            val a: TypedArray =
                context.obtainStyledAttributes(attrs, R.styleable.ZoomRecyclerView, 0, 0)
            mMinScaleFactor = a.getFloat(R.styleable.ZoomRecyclerView_zoom_minScaleFactor, 0.5f)
            mMaxScaleFactor = a.getFloat(R.styleable.ZoomRecyclerView_zoom_maxScaleFactor, 2f)
            mDefaultScaleFactor =
                a.getFloat(R.styleable.ZoomRecyclerView_zoom_defaultScaleFactor, 1f)
            mScaleFactor = mDefaultScaleFactor
            mScaleDuration = a.getInteger(R.styleable.ZoomRecyclerView_zoom_scaleDuration, 300)
            // Returns the TypedArray to the system, so it must not be read after this.
            a.recycle()
        } else {
            mMaxScaleFactor = 2f
            mMinScaleFactor = 0.5f
            mDefaultScaleFactor = 1f
            mScaleFactor = mDefaultScaleFactor
            mScaleDuration = 300
        }
    }

    private fun setTranslation(newTransX: Float, newTransY: Float) {
        mTranX = newTransX
        mTranY = newTransY
    }

    /**
     * Built once on first use; each frame reads the three values by the same names animateScale
     * set, so those names must match the holders.
     */
    private fun initScaleAnimator() {
        mScaleAnimator = ValueAnimator()
        mScaleAnimator!!.interpolator = DecelerateInterpolator()
        mScaleAnimator!!.addUpdateListener { animation ->
            mScaleFactor = animation.getAnimatedValue(SCALE_PROPERTY_NAME) as Float
            setTranslation(
                animation.getAnimatedValue(TRAN_X_PROPERTY_NAME) as Float,
                animation.getAnimatedValue(TRAN_Y_PROPERTY_NAME) as Float
            )
            invalidate()
        }
        // Keeps mScaling set for the whole animation, so panning waits until it ends or is
        // cancelled.
        mScaleAnimator!!.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                setScaling(true)
            }

            override fun onAnimationEnd(animation: Animator) {
                setScaling(false)
            }

            override fun onAnimationCancel(animation: Animator) {
                setScaling(false)
            }
        })
    }

    private fun animateScale(from: Float, to: Float) {
        if (mScaleAnimator == null)
            initScaleAnimator()
        // A request made while an animation runs is dropped rather than queued.
        if (mScaleAnimator!!.isRunning)
            return
        // Bounds use the target scale so the end translation is clamped to where the content will
        // finish.
        mMaxTranX = mViewWidth - mViewWidth * to
        mMaxTranY = mViewHeight - mViewHeight * to
        val tranX: Float = mTranX
        val tranY: Float = mTranY
        // The end translation is the start shifted by center × (to − from); e.g. from 0.5 to 1
        // with mTranX 100, onScaleEnd solves center 200, giving 100 − 200·0.5 = 0.
        val dresult: Float = to - from
        val difference: FloatArray =
            clampToBounds(tranX - mScaleCenterX * dresult, tranY - mScaleCenterY * dresult)
        val difX: Float = difference[0]
        val difY: Float = difference[1]
        val scaleHolder: PropertyValuesHolder =
            PropertyValuesHolder.ofFloat(SCALE_PROPERTY_NAME, from, to)
        val tranXHolder: PropertyValuesHolder =
            PropertyValuesHolder.ofFloat(TRAN_X_PROPERTY_NAME, tranX, difX)
        val tranYHolder: PropertyValuesHolder =
            PropertyValuesHolder.ofFloat(TRAN_Y_PROPERTY_NAME, tranY, difY)
        mScaleAnimator!!.setValues(scaleHolder, tranXHolder, tranYHolder)
        mScaleAnimator!!.setDuration(mScaleDuration.toLong())
        mScaleAnimator!!.start()
    }

    // Keeps the translation inside the bounds of the zoomed content.
    private fun clampToBounds(tranX: Float, tranY: Float): FloatArray {
        val clamped: FloatArray = floatArrayOf(tranX, tranY)
        // Clamping depends on the current mScaleFactor, and at 1 or below the values pass through
        // unchanged.
        if (mScaleFactor <= 1)
            return clamped
        // Positive offsets go to 0 and ones below the bound go to it; with width 400 at scale 2,
        // 50 becomes 0, −500 becomes −400 and −200 stays.
        clamped[0] = if (tranX > 0) 0f else if (tranX < mMaxTranX) mMaxTranX else tranX
        clamped[1] = if (tranY > 0) 0f else if (tranY < mMaxTranY) mMaxTranY else tranY
        return clamped
    }

    /**
     * Translating before scaling keeps the offset in screen pixels rather than scaled ones;
     * restore stops the transform from reaching what the view draws after its children.
     */
    override fun dispatchDraw(canvas: Canvas) {
        canvas.save()
        canvas.translate(mTranX, mTranY)
        canvas.scale(mScaleFactor, mScaleFactor)
        super.dispatchDraw(canvas)
        canvas.restore()
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        mViewWidth = MeasureSpec.getSize(widthSpec)
        mViewHeight = MeasureSpec.getSize(heightSpec)
        super.onMeasure(widthSpec, heightSpec)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // With zoom off every event goes straight to RecyclerView; otherwise the detector sees
        // each event first.
        if (!mEnableScale) return super.onTouchEvent(ev)
        val scaleHandled: Boolean = mScaleDetector!!.onTouchEvent(ev)
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val pointerIndex = ev.actionIndex
                val x: Float = ev.getX(pointerIndex)
                val y: Float = ev.getY(pointerIndex)
                mLastTouchX = x
                mLastTouchY = y
                // Only one pointer is down at ACTION_DOWN, so index 0 is the one tracked.
                mActivePointerId = ev.getPointerId(0)
            }
            MotionEvent.ACTION_MOVE -> {
                try {
                    val pointerIndex = ev.findPointerIndex(mActivePointerId)
                    val x: Float = ev.getX(pointerIndex)
                    val y: Float = ev.getY(pointerIndex)
                    // Panning needs zoom above 1 and no pinch or animation; the delta comes from
                    // the last recorded position and the result is clamped.
                    if (!mScaling && mScaleFactor > 1) {
                        val dx = x - mLastTouchX
                        val dy = y - mLastTouchY
                        setTranslation(mTranX + dx, mTranY + dy)
                        clampTranslation()
                    }
                    invalidate()
                    mLastTouchX = x
                    mLastTouchY = y
                } catch (e: Exception) {
                    // The tracked pointer is no longer valid; fall back to the first pointer.
                    val x: Float = ev.x
                    val y: Float = ev.y
                    // −1 is the marker left by ACTION_UP or ACTION_CANCEL, so the first move after
                    // a reset only records a position.
                    if (!mScaling && mScaleFactor > 1 && mLastTouchX != -1f) {
                        val dx = x - mLastTouchX
                        val dy = y - mLastTouchY
                        setTranslation(mTranX + dx, mTranY + dy)
                        clampTranslation()
                    }
                    invalidate()
                    mLastTouchX = x
                    mLastTouchY = y
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Clears tracking so the next gesture starts from a fresh position.
                mActivePointerId = INVALID_POINTER_ID
                mLastTouchX = -1f
                mLastTouchY = -1f
            }
            MotionEvent.ACTION_POINTER_UP -> {
                val pointerIndex = ev.actionIndex
                val pointerId: Int = ev.getPointerId(pointerIndex)
                if (pointerId == mActivePointerId) {
                    // When the tracked finger lifts, tracking moves to another finger and its
                    // position becomes the new start, so the pan does not jump.
                    val newPointerIndex = if (pointerIndex == 0) 1 else 0
                    mLastTouchX = ev.getX(newPointerIndex)
                    mLastTouchY = ev.getY(newPointerIndex)
                    mActivePointerId = ev.getPointerId(newPointerIndex)
                }
            }
        }
        // RecyclerView still receives every event, so scrolling keeps working; the event counts as
        // handled if either consumed it.
        return super.onTouchEvent(ev) || scaleHandled
    }

    /**
     * Property names tie the holders in animateScale to the reads in the update listener.
     */
    companion object {
        private const val SCALE_PROPERTY_NAME: String = "scale"
        private const val TRAN_Y_PROPERTY_NAME: String = "tranY"
        private const val TRAN_X_PROPERTY_NAME: String = "tranX"
        const val INVALID_POINTER_ID = -1
    }
}
