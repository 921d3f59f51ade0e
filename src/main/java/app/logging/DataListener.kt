package app.logging

import java.util.Date

/**
 * Receives the date, samples, flags and level changes.
 */
interface DataListener {

	fun onDate(date: Date)

	fun onSample(isInternal: Boolean, g: Float, charging: Boolean)

	fun onFlag(isSkip: Boolean)

	fun onLevelChange(level: Device.Level)

}
