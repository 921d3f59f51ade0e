/*
 * Immutable state for the home screen. By default it shows zero readings, is unlocked and not in
 * maintenance, and sets lastUpdateAt to the creation time.
 */
package jp.selrovik.modelc2.home

import java.util.Date

data class HomeViewState(
    val odo: String = "0",
    val locked: Boolean = false,
    val batteryLevel: Int = 0,
    val travelableDistance: String = "0.0",
    val lastUpdateAt: Date = Date(),
    val isMile: Boolean = false,
    val isMaintenance: Boolean = false
)
