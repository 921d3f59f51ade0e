/*
 * Draws a progress ring: a full grey circle as the track, with a coloured arc on top that starts
 * at the top and grows clockwise in proportion to progress on a 0–100 scale. The setters update
 * the paints or the sweep angle and then invalidate, so changes are redrawn. onMeasure makes the
 * view square, and onSizeChanged derives the diameter and the arc rectangle that onDraw uses.
 * setEnabled switches between two fixed colours.
 */
package jp.selrovik.modelc2.home

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import jp.selrovik.modelc2.R
import kotlin.math.min

class CircularProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = R.attr.circularProgressViewStyle):
    View(context, attrs, defStyle) {

    /**
     * Recomputed in place by updateArcBounds so onDraw allocates nothing.
     */
    private val arcBounds: RectF = RectF()
    private var sweepAngle: Float = 0f
    /**
     * Canvas angles start at three o'clock and run clockwise, so −90 puts the arc's start at
     * twelve o'clock.
     */
    private val startAngle: Float = -90f
    private val fullAngle: Float = 360f
    private val maxProgress: Int = 100
    private var diameter: Float = 0f

    private val progressPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
    }

    private val trackPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
    }

    /**
     * Both paints share this width, and the arc rectangle is inset by it, so a change recomputes
     * the bounds as well as the stroke.
     */
    var progressWidth: Float = 30f
        set(value) {
            field = value
            trackPaint.strokeWidth = value
            progressPaint.strokeWidth = value
            updateArcBounds()
            invalidate()
        }

    /**
     * For example, 25 becomes a 90° sweep, which is a quarter ring.
     */
    var progress: Float = 0f
        set(value) {
            field = value
            sweepAngle = progressToAngle(value)
            invalidate()
        }

    var progressColor: Int = 0
        set(value) {
            field = value
            progressPaint.color = value
            invalidate()
        }

    /**
     * setEnabled(true) restores this resource colour, not a colour supplied through the attribute
     * or progressColor.
     */
    private val progressColorEnabled: Int
    private val progressColorDisabled: Int

    init {
        val progressTrackColor = ContextCompat.getColor(context, R.color.selrovikIndicatorLightGray)
        val defaultProgressColor = ContextCompat.getColor(context, R.color.selrovikBasicBlue)
        val defaultDisabledProgressColor = ContextCompat.getColor(context, R.color.selrovikButtonGray)

        // These assignments go through the setters; updateArcBounds runs here while the size is
        // still 0, and onSizeChanged recomputes the bounds later.
        context.obtainStyledAttributes(attrs, R.styleable.circularProgressView, defStyle, 0).apply {
            try {
                progressColor = getColor(R.styleable.circularProgressView_progressColor, defaultProgressColor)
                progressWidth = getFloat(R.styleable.circularProgressView_progressWidth, 1f)
                progress = getFloat(R.styleable.circularProgressView_progress, 0f)
            } finally {
                recycle()
            }
        }

        trackPaint.color = progressTrackColor

        progressColorEnabled = defaultProgressColor
        progressColorDisabled = defaultDisabledProgressColor

    }

    /**
     * Each progress unit is 360/100 = 3.6 degrees.
     */
    private fun progressToAngle(progress: Float): Float = fullAngle/maxProgress * progress

    /**
     * The rectangle is inset by the full stroke width; the stroke is centred on the path, so half
     * a width stays clear of the edge. Example: a 200×200 view with stroke 20 gives bounds
     * 20..180, and the painted ring spans 10..190.
     */
    private fun updateArcBounds() {
        val center = width / 2f to height / 2f
        val radius = diameter / 2f
        val strokeWidth = trackPaint.strokeWidth
        arcBounds.set(
            center.first - radius + strokeWidth,
            center.second - radius + strokeWidth,
            center.first - radius + diameter - strokeWidth,
            center.second - radius + diameter - strokeWidth
        )
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        diameter = min(width, height).toFloat()
        updateArcBounds()
        invalidate()
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The track is drawn first so the progress arc paints over it.
        canvas.drawArc(arcBounds, startAngle, fullAngle, false, trackPaint)
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, progressPaint)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        progressColor = if (enabled) progressColorEnabled else progressColorDisabled
    }

    /**
     * Uses the spec sizes whatever their mode and keeps the smaller one, so the view is always
     * square and the ring is centred.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        val minSize = min(width, height)
        setMeasuredDimension(minSize, minSize)
    }
}
