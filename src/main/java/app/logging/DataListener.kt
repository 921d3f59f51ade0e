/*
 * Callbacks for a date, a charging, distance and lock sample, a lock flag and SelrovikDevice
 * battery levels.
 */
package app.logging

import java.util.Date

interface DataListener {

	fun onDate(date: Date)

	fun onSample(charging: Boolean, distance: Float, locked: Boolean)

	fun onFlag(locked: Boolean)

	fun onLevelChange(battery: SelrovikDevice.Battery)

}
