/*
 * Builds a sample Device with fixed ids, a random lastSeenTime and a label holding a Battery's CSV
 * text.
 */
package jp.selrovik.modelc2.device

import app.logging.SelrovikDevice.Battery
import java.util.Date
import java.util.Random

object DeviceFactory {

    private val random = Random()

    /**
     * The result lies in [min, max), so randomInt(0, 999_999) gives 0 to 999_998; max must exceed
     * min or nextInt throws.
     */
    private fun randomInt(min: Int, max: Int): Int =
        random.nextInt(max - min) + min

    fun createSampleDevice(): Device = Device("123062416").also { device ->
        device.uuid = "00000000-0000-0000-0000-000000000000"
        device.idValue = 0
        device.connected = false
        device.lastSeenTime = randomInt(0, 999_999).toLong()
        device.label = Battery(
        50, 80, 1, 2, 3, 4, 5, 6, 7, "1234"
        ).toCsv()
        device.syncedAt = Date()
    }
}
