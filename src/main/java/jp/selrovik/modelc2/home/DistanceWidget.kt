/*
 * A composite view showing a title, a distance value with its unit, and a round label that can be
 * hidden, all inflated from a layout. init reads the styled attributes into fields and setters,
 * then pushes text, pixel sizes and one shared colour into the child views. The public size
 * setters apply their values in sp, which is how BatteryLevelView's updateTextSizes rescales them.
 * The public text setters update the value and unit views directly.
 */
package jp.selrovik.modelc2.home

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import jp.selrovik.modelc2.R

class DistanceWidget @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.distanceWidgetStyle):
    ConstraintLayout(context, attrs, defStyleAttr) {

    private val itemLabelView: TextView
    private val valueView: TextView
    private val unitView: TextView
    private val roundLabelView: TextView

    /**
     * The setter applies sp, but init overrides it with the same number in pixels; later
     * assignments are treated as sp.
     */
    var distanceTitleTextSize = 0f
        set(value) {
            field = value
            itemLabelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, value)
        }

    var distanceValueTextSize = 0f
        set(value) {
            field = value
            valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, value)
        }

    var distanceUnitTextSize = 0f
        set(value) {
            field = value
            unitView.setTextSize(TypedValue.COMPLEX_UNIT_SP, value)
        }

    var distanceValueText = ""
        set(value) {
            field = value
            valueView.text = value
        }

    var distanceUnitText = ""
        set(value) {
            field = value
            unitView.text = value
        }

    private var titleText = ""
    private var roundLabelText = ""
    private var roundLabelTextSize = 0f
    private var roundLabelVisible = true
    /**
     * Applied to the children only in init; a later assignment does not recolour them.
     */
    var textColor = 0

    init {
        LayoutInflater.from(context).inflate(R.layout.home_distance_widget, this)

        itemLabelView = findViewById(R.id.itemLabel)
        valueView = findViewById(R.id.distanceValue)
        unitView = findViewById(R.id.distanceUnit)
        roundLabelView = findViewById(R.id.roundLabel)

        val defaultStyle = R.style.DistanceWidget
        val defaultColor = ContextCompat.getColor(context, R.color.selrovikDefaultTextColor)

        // Attributes resolve in order: the XML attributes first, then the theme style attribute,
        // then the DistanceWidget style.
        context.theme.obtainStyledAttributes(attrs, R.styleable.distanceWidget, defStyleAttr, defaultStyle).apply {
            try {
                textColor = getColor(R.styleable.distanceWidget_sharedTextColor, defaultColor)
                titleText = getString(R.styleable.distanceWidget_titleText) ?: ""
                distanceValueText = getString(R.styleable.distanceWidget_valueText) ?: ""
                distanceUnitText = getString(R.styleable.distanceWidget_unitText) ?: ""
                roundLabelText = getString(R.styleable.distanceWidget_roundLabelText) ?: ""
                // One fallback size serves all four text sizes when their attributes are absent.
                val fallbackToDefaultDimension = resources.getDimension(R.dimen.default_distance_text_size)
                distanceTitleTextSize = getDimension(R.styleable.distanceWidget_titleTextSize, fallbackToDefaultDimension)
                distanceValueTextSize = getDimension(R.styleable.distanceWidget_valueTextSize, fallbackToDefaultDimension)
                distanceUnitTextSize = getDimension(R.styleable.distanceWidget_unitTextSize, fallbackToDefaultDimension)
                roundLabelTextSize = getDimension(R.styleable.distanceWidget_roundLabelTextSize, fallbackToDefaultDimension)
                // The round label is shown unless the attribute turns it off.
                roundLabelVisible = getBoolean(R.styleable.distanceWidget_visibleRoundLabel, true)
            } finally {
                recycle()
            }
        }

        itemLabelView.text = titleText
        // getDimension has already converted to pixels, so the size is applied as PX here,
        // replacing the sp value set by the setter above.
        itemLabelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, distanceTitleTextSize)
        itemLabelView.setTextColor(textColor)

        valueView.text = distanceValueText
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, distanceValueTextSize)
        valueView.setTextColor(textColor)

        unitView.text = distanceUnitText
        unitView.setTextSize(TypedValue.COMPLEX_UNIT_PX, distanceUnitTextSize)
        unitView.setTextColor(textColor)

        roundLabelView.text = roundLabelText
        roundLabelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, roundLabelTextSize)
        // GONE also frees the label's space in the layout, not just its pixels.
        roundLabelView.visibility = if (!roundLabelVisible) View.GONE else View.VISIBLE
        roundLabelView.setTextColor(textColor)
    }

    /**
     * Only the value view follows the flag; the title, unit and round label are always set to
     * enabled.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)

        itemLabelView.isEnabled = true
        valueView.isEnabled = enabled
        unitView.isEnabled = true
        roundLabelView.isEnabled = true
    }
}
