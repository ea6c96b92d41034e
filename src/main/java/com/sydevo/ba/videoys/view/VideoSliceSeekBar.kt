/*
 * Draws a grey track with a coloured segment between two round thumbs and maps values from 0 to
 * maxValue onto the width, minus one thumb radius at each end. A touch moves whichever thumb was
 * nearer at ACTION_DOWN, clamped so the thumbs stay inside the range and at least minDiff apart.
 * Every setter call and every touch event redraws and reports both values to the listener. The
 * progress setters do not clamp.
 */
package com.sydevo.ba.videoys.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.sydevo.ba.videoys.R

/**
 * A range bar with two thumbs; values run from 0 to the max value.
 */
class VideoSliceSeekBar(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    interface SeekBarChangeListener {
        fun SeekBarValueChanged(leftThumb: Int, rightThumb: Int)
    }

    private var listener: SeekBarChangeListener? = null
    private var maxValue = 100
    private var leftProgress = 0
    private var rightProgress = 100
    private var minDiff = 0
    private var draggingLeft = true
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rangeColor = ContextCompat.getColor(context, R.color.colorPrimary)
    /**
     * A quarter of the view height, so a height of 80 gives 20 px thumbs and a track inset 20 px
     * at each end.
     */
    private val thumbRadius get() = height / 4f
    private val trackWidth get() = width - 2 * thumbRadius

    fun setSeekBarChangeListener(listener: SeekBarChangeListener) {
        this.listener = listener
    }

    fun setMaxValue(value: Int) {
        maxValue = value
        invalidate()
    }

    fun setLeftProgress(value: Int) {
        leftProgress = value
        changed()
    }

    fun setRightProgress(value: Int) {
        rightProgress = value
        changed()
    }

    fun setProgressMinDiff(value: Int) {
        minDiff = value
    }

    private fun changed() {
        invalidate()
        listener?.SeekBarValueChanged(leftProgress, rightProgress)
    }

    /**
     * Example: width 1040 and height 80 give radius 20 and track 1000, so with maxValue 1000 the
     * value 900 lies at x 920; coerceAtLeast(1) avoids dividing by zero.
     */
    private fun xOf(value: Int) = thumbRadius + trackWidth * value / maxValue.coerceAtLeast(1)

    override fun onDraw(canvas: Canvas) {
        val y = height / 2f
        paint.strokeWidth = thumbRadius / 2
        paint.color = Color.LTGRAY
        canvas.drawLine(thumbRadius, y, width - thumbRadius, y, paint)
        paint.color = rangeColor
        canvas.drawLine(xOf(leftProgress), y, xOf(rightProgress), y, paint)
        paint.color = Color.DKGRAY
        canvas.drawCircle(xOf(leftProgress), y, thumbRadius, paint)
        canvas.drawCircle(xOf(rightProgress), y, thumbRadius, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Before layout the width is 0, so touches are ignored rather than mapped onto a
        // non-positive track.
        if (trackWidth <= 0) return false
        if (event.action == MotionEvent.ACTION_DOWN) {
            // Ties go to the left thumb, and the choice holds for the rest of the gesture.
            draggingLeft = Math.abs(event.x - xOf(leftProgress)) <= Math.abs(event.x - xOf(rightProgress))
        }
        // Inverse of xOf, truncated toward zero: on the 1000 px track above, x 1020 gives 1000,
        // and x -50 gives -70.
        val value = ((event.x - thumbRadius) / trackWidth * maxValue).toInt()
        if (draggingLeft) {
            // Left stays in 0..right-minDiff, so right 1000 with minDiff 100 caps it at 900; the
            // inner coerce keeps the upper bound at or above 0 when minDiff exceeds right.
            leftProgress = value.coerceIn(0, (rightProgress - minDiff).coerceAtLeast(0))
        } else {
            // Right stays in left+minDiff..max, with the lower bound capped at max so the range is
            // never empty.
            rightProgress = value.coerceIn((leftProgress + minDiff).coerceAtMost(maxValue), maxValue)
        }
        changed()
        return true
    }
}
