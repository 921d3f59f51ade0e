package jp.selrovik.modelc2.domain

import app.mobility.sdk.device.MobilityDevice

class DisconnectUseCase(
    private val selrovik: MobilityDevice
) {

    /**
     * Only requests the disconnect; completion is reported through the connection listener.
     */
    fun disconnect() {
        selrovik.requestDisconnect()
    }

}
