package jp.selrovik.modelc2.domain

import java.io.IOException
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.retryWhen
import sdk.mobility.core.device.ConnectionListener
import sdk.mobility.core.device.MobilityDevice
import sdk.mobility.core.model.connection.ConnectionPhase

class UpdatedFirmwareObservableUseCase
constructor(
    private val selrovik: MobilityDevice
) {
    // Emits true once a reported connection is still up 10 s later, then completes. Every
    // IOException close retries after 1 s, with no limit.
    operator fun invoke(): Flow<Boolean> =
        callbackFlow {
            var timeoutJob: Job? = null

            val listener =
                object : ConnectionListener {
                    override fun disconnected() {
                        close(IOException())
                    }

                    override fun selrovikConnected() {
                        // Connection was reported, so the 20 s timeout must not close the flow
                        // during the 10 s recheck.
                        timeoutJob?.cancel()

                        // check the connection state again after a delay
                        launch {
                            delay(10000)

                            if (selrovik.connection.phase == ConnectionPhase.DISCONNECTED) {
                                close(IOException())
                            } else {
                                offer(true)
                                close()
                            }
                        }
                    }
                }

            selrovik.setConnectionListener(listener)

            if (selrovik.connection.phase == ConnectionPhase.DISCONNECTED) {
                selrovik.connect()
            }

            // fails when no connection is reported in time
            timeoutJob =
                launch {
                    delay(20000)
                    close(IOException())
                }

            awaitClose {
                // Runs on every close, so each retry installs a fresh listener.
                selrovik.clearConnectionListener()
            }
        }.retryWhen { _, _ ->
            delay(1000)
            true
        }
}
