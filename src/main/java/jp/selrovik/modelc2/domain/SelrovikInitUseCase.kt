package jp.selrovik.modelc2.domain

import mobility.sdk.core.device.MobilityDevice

class SelrovikInitUseCase(
    private val selrovik: MobilityDevice,
) {
    fun initialize() {
        // Nothing is requested while the device is disabled.
        if (selrovik.getEnabled()) {
            selrovik.requestStatus()
            selrovik.requestBattery()
            selrovik.requestFirmwareVersions()
            selrovik.requestSerialNumber()
        }
    }
}
