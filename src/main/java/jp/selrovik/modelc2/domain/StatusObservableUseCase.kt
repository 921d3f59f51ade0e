/*
 * Merges the device's status callbacks into one flow of Status snapshots. Each callback copies the
 * latest snapshot with only its own fields changed, then sends it. Every emission therefore
 * carries all the values last seen. The listener is removed when the collector stops.
 */
package jp.selrovik.modelc2.domain

import app.logging.DataListener
import app.logging.SelrovikDevice
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import java.util.Calendar
import java.util.Date

class StatusObservableUseCase(
    private val selrovik: SelrovikDevice,
) {
    /**
     * calcMinute reuses this instance instead of creating a Calendar for each date.
     */
    private val calendar = Calendar.getInstance()

    // 日時の「分」を返す
    private fun calcMinute(date: Date): Int {
        calendar.time = date
        return calendar.get(Calendar.MINUTE)
    }

    fun observe(): Flow<Status> = callbackFlow {
        // Starts from default values, and lastUpdateAt is the time of collection, so a date within
        // that same minute is not sent.
        var status = Status()

        val pollingListener = object : DataListener {
            override fun onDate(date: Date) {
                // A date is sent only when its minute field differs: 10:05:10 then 10:05:50 sends
                // nothing, while 10:06:01 sends. Hours are not compared, so 10:05 and 11:05 count
                // as equal.
                if (calcMinute(date) != calcMinute(status.lastUpdateAt)) {
                    status = status.copy(lastUpdateAt = date)
                    trySend(status)
                }
            }

            override fun onSample(power: Boolean, odometer: Float, locked: Boolean) {
                status = status.copy(
                    powered = power,
                    odo = odometer,
                    locked = locked,
                )
                trySend(status)
            }

            override fun onFlag(locked: Boolean) {
                status = status.copy(
                    locked = locked,
                )
                trySend(status)
            }

            override fun onLevelChange(battery: SelrovikDevice.Battery) {
                status = status.copy(
                    batteryLevel = battery.adjustedSoc,
                    travelableDistance = battery.capacityWh,
                )
                trySend(status)
            }
        }

        selrovik.setStatusListener(pollingListener)

        awaitClose {
            selrovik.clearStatusListener()
        }
    }

    data class Status(
        val powered: Boolean = false,
        val odo: Float = 0f,
        val locked: Boolean = false,
        val batteryLevel: Int = 0,
        val travelableDistance: Float = 0f,
        val lastUpdateAt: Date = Date(),
    )
}
