package jp.selrovik.modelc2.domain

import app.mobility.sdk.device.MobilityDevice
import app.mobility.sdk.ble.DeviceController
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

class FirmwareTransferObservableUseCase(
    private val selrovik: MobilityDevice
) {

    operator fun invoke(): Flow<Boolean> = callbackFlow<Boolean> {
        val listener = FirmwareTransferListener(this)

        // A new controller replaces any existing command handler each time this flow is collected.
        selrovik.commandHandler = DeviceController(selrovik)
        selrovik.commandHandler
            ?.setListener(listener)

        awaitClose {
            selrovik.commandHandler?.clearListener()
        }
    }

}
