/*
 * Asks the device for status, battery, version and serial number in that order, and does nothing
 * when the device is disabled.
 */
package jp.selrovik.modelc2.domain

import app.logging.SelrovikDevice

class SelrovikInitUseCase(
    private val selrovik: SelrovikDevice,
) {
    fun initialize() {
        if (selrovik.enabled) {
            selrovik.requestStatus()
            selrovik.requestBattery()
            selrovik.requestVersion()
            selrovik.requestSerialNumber()
        }
    }
}
