/*
 * Reports a firmware transfer's outcome as a Flow<Boolean>. Collecting it installs a new
 * SelrovikController with a FirmwareTransferListener. The flow emits true when the transfer
 * finishes and fails on a lost connection or a timeout.
 */
package jp.selrovik.modelc2.domain

import app.logging.SelrovikDevice
import app.selrovik.ble.SelrovikController
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

class FirmwareTransferObservableUseCase(
    private val selrovik: SelrovikDevice
) {

    operator fun invoke(): Flow<Boolean> = callbackFlow<Boolean> {
        val listener = FirmwareTransferListener(this)

        selrovik.firmwareController = SelrovikController(selrovik)
        selrovik.firmwareController
            ?.setListener(listener)

        // Clears the listener whenever the flow closes, whether by error or by cancellation.
        awaitClose {
            selrovik.firmwareController?.clearListener()
        }
    }

}
