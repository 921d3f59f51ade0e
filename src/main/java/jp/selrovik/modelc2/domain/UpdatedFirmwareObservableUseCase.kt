/*
 * Emits true once the device's connection comes back and is still up a moment later. It sets a
 * Lifecycle listener on selrovik, reconnects if currently disconnected, and arms a 20-second
 * timeout. When onStart fires, it cancels the timeout and rechecks the phase after 10 seconds,
 * then either sends true and closes or fails. onStop, the timeout, or a disconnected recheck all
 * close with IOException. retryWhen then restarts the whole flow after 1 second, with no limit on
 * attempts.
 */
package jp.selrovik.modelc2.domain

import java.io.IOException
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.retryWhen
import app.logging.Lifecycle
import app.logging.SelrovikDevice
import app.selrovik.ble.BleManager.ConnectionPhase

class UpdatedFirmwareObservableUseCase
constructor(
    private val selrovik: SelrovikDevice
) {
    operator fun invoke(): Flow<Boolean> =
        callbackFlow {
            var timeoutJob: Job? = null

            val listener =
                object : Lifecycle {
                    override fun onStop() {
                        close(IOException())
                    }

                    override fun onStart() {
                        // From here the 10-second recheck alone decides the outcome, so a start
                        // just before the 20-second mark is not failed by the timeout.
                        timeoutJob?.cancel()

                        // check the connection state again after a delay
                        launch {
                            delay(10000)

                            if (selrovik.bleManager.phase == ConnectionPhase.DISCONNECTED) {
                                close(IOException())
                            } else {
                                trySend(true)
                                close()
                            }
                        }
                    }
                }

            selrovik.setConnectionListener(listener)

            if (selrovik.bleManager.phase == ConnectionPhase.DISCONNECTED) {
                selrovik.reconnect()
            }

            // fails when no connection is reported in time
            timeoutJob =
                launch {
                    delay(20000)
                    close(IOException())
                }

            // The listener is cleared on every close, including before each retry registers a
            // fresh one.
            awaitClose {
                selrovik.clearConnectionListener()
            }
        }.retryWhen { _, _ ->
            delay(1000)
            true
        }
}
