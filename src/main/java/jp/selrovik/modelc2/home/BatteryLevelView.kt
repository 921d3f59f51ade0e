/*
 * A composite view that shows a battery level as a ring with a number over it, with an odometer
 * reading shown below through a DistanceWidget. Each public property has a setter that writes
 * straight into the matching child view, so assigning a property updates what is drawn. Each
 * measure pass with a non-zero size calls updateTextSizes, which rescales the text, the ring
 * thickness and the paddings from the smaller measured side. setEnabled passes the enabled state
 * down to the ring, the level number and the odometer widget.
 */
package jp.selrovik.modelc2.home

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import jp.selrovik.modelc2.R
import kotlin.math.min

class BatteryLevelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.batteryLevelViewStyle):
    ConstraintLayout(context, attrs, defStyleAttr) {

    private val circularProgressView: CircularProgressView
    private val levelTitleView: TextView
    private val levelTextView: TextView
    private val levelUnitView: TextView
    private val odometerWidget: DistanceWidget
    /**
     * Forwarded to the ring's progressColor; the ring's own setEnabled later replaces it with its
     * enabled or disabled colour.
     */
    var batteryCircleColor = 0
        set(value) {
            field = value
            circularProgressView.progressColor = value
        }
    /**
     * The ring width set here lasts only until the next measure, because updateTextSizes writes a
     * scaled width to the ring without updating this field.
     */
    var batteryCircleThickness = 30f
        set(value) {
            field = value
            circularProgressView.progressWidth = value
        }
    var odometerUnitText = ""
        set(value) {
            field = value
            odometerWidget.distanceUnitText = value
        }
    var odometer = ""
        set(value) {
            field = value
            odometerWidget.distanceValueText = value
        }
    /**
     * Drives both the ring sweep and the number, which truncates: 73.9 gives a 73.9% arc and the
     * text "73".
     */
    var batteryLevel = 0f
        set(value) {
            field = value
            circularProgressView.progress = value
            levelTextView.text = value.toInt().toString()
        }

    init {
        // Inflating into this makes the layout's children our children, so findViewById below
        // finds them; it must run before any property setter, since every setter touches a child
        // view.
        LayoutInflater.from(context).inflate(R.layout.battery_level_view, this)

        circularProgressView = findViewById(R.id.batteryProgress)
        levelTitleView = findViewById(R.id.batteryLevelTitle)
        levelTextView = findViewById(R.id.batteryLevelText)
        levelUnitView = findViewById(R.id.batteryLevelUnit)
        odometerWidget = findViewById(R.id.odometerWidget)

        val defaultColor = ContextCompat.getColor(context, R.color.selrovikBasicBlue)
        val defaultStyle = R.style.BatteryLevelView
        // Attribute values go through the property setters, so they reach the child views as they
        // are read. The odometer unit is read before the value.
        context.obtainStyledAttributes(attrs, R.styleable.batteryLevelView, defStyleAttr, defaultStyle).apply {
            try {
                batteryCircleColor = getColor(R.styleable.batteryLevelView_batteryCircleColor, defaultColor)
                // If the attribute is absent the thickness falls back to 1, which the first
                // measure then replaces.
                batteryCircleThickness = getFloat(R.styleable.batteryLevelView_batteryCircleThickness, 1f)
                batteryLevel = getFloat(R.styleable.batteryLevelView_batteryLevel, 0f)
                odometerUnitText = getString(R.styleable.batteryLevelView_odometerUnitText) ?: ""
                odometer = getString(R.styleable.batteryLevelView_odometer) ?: ""
            } finally {
                recycle()
            }
        }
    }

    /**
     * The title and unit labels are not passed the flag, so only the ring, the level number and
     * the odometer follow it.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        circularProgressView.isEnabled = enabled
        levelTextView.isEnabled = enabled
        odometerWidget.isEnabled = enabled
    }

    /**
     * Worked example: with a measured size of 456×600, scale = 456/912 = 0.5, so the number is
     * 64sp, the title 12sp, the unit 18sp and the ring 22.5 wide. The odometer value is 18sp and
     * its title and unit are 8sp, with a bottom padding of 32dp and a title top padding of 40dp.
     */
    private fun updateTextSizes() {
        val desiredLevelTextSize = 128f
        val desiredLevelUnitSize = 12f
        val desiredCircularProgressThickness = 45f
        val desiredOdometerTextSize = 12f
        val desiredOdometerTitleSize = 12f
        val desiredOdometerPadding = 32f
        val desiredBatteryLevelTitlePadding = 48f
        val mainHeight = 912f
        val defaultBatteryLevelTitlePadding = 16f
        // Sizes are scaled relative to a reference size of 912
        val scale = min(measuredWidth, measuredHeight).toFloat() / mainHeight

        levelTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, desiredLevelUnitSize * scale + 6f)
        levelTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, desiredLevelTextSize * scale)
        levelUnitView.setTextSize(TypedValue.COMPLEX_UNIT_SP, desiredLevelUnitSize * scale + 12f)
        circularProgressView.progressWidth = desiredCircularProgressThickness * scale

        odometerWidget.distanceValueTextSize = desiredOdometerTextSize * scale + 12f
        odometerWidget.distanceTitleTextSize = desiredOdometerTitleSize * scale + 2f
        odometerWidget.distanceUnitTextSize = desiredOdometerTitleSize * scale + 2f
        // Padding goes through dpToPx because setPadding takes pixels, while the text sizes above
        // are given in sp.
        odometerWidget.setPadding(0, 0, 0, (desiredOdometerPadding * scale + 16f).toInt().dpToPx(context))
        levelTitleView.setPadding(0, (desiredBatteryLevelTitlePadding * scale + defaultBatteryLevelTitlePadding).toInt().dpToPx(context), 0, 0)
    }

    /**
     * Converts with the display density and truncates; at density 2, 32dp becomes 64px.
     */
    private fun Int.dpToPx(context: Context): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            toFloat(),
            context.resources.displayMetrics).toInt()
    }
    /**
     * Sizes are computed after super.onMeasure so the measured dimensions are current, and a zero
     * side is skipped so the scale never collapses to 0.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        if (measuredHeight > 0 && measuredWidth > 0) updateTextSizes()
    }

    companion object
}
