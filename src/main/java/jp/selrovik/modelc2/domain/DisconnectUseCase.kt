/*
 * Asks the device to drop its connection without waiting for it.
 */
package jp.selrovik.modelc2.domain

import app.logging.SelrovikDevice

class DisconnectUseCase(
    private val selrovik: SelrovikDevice
) {

    fun disconnect() {
        selrovik.requestDisconnect()
    }

}
