/*
 * Asks the device for its firmware versions and emits the first answer as a one-shot flow. Each
 * collection registers a listener, sends a request and starts a 3-second timer. An answer closes
 * the channel normally after one value; the timer closes it with an IOException. awaitClose then
 * clears the listener, and retryWhen reruns the whole block.
 */
package jp.selrovik.modelc2.domain

import app.logging.FirmwareVersionsHandler
import app.logging.SelrovikDevice
import app.logging.SelrovikDevice.FirmwareVersions
import java.io.IOException
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.retryWhen
import kotlinx.coroutines.launch

class FirmwareVersionObservableUseCase(
    private val selrovik: SelrovikDevice,
) {

    fun observeFirmwareVersion(): Flow<FirmwareVersions> {
        return callbackFlow {
            val listener = object : FirmwareVersionsHandler {
                override fun handle(value: FirmwareVersions) {
                    trySend(value)
                    channel.close()
                }
            }
            selrovik.setFirmwareListener(listener)
            selrovik.requestVersion()

            // Fail with an IOException when no answer arrives in time, so retryWhen asks again
            launch {
                delay(3000)
                channel.close(IOException())
            }

            awaitClose {
                selrovik.clearFirmwareListener()
            }
        }.retryWhen { cause, attempt ->
            if (cause is IOException && attempt < 10) {
                // attempt starts at 0, so up to 10 retries follow the first try, each after a
                // 1-second pause, before the IOException reaches the collector.
                delay(1000)
                return@retryWhen true
            }
            return@retryWhen false
        }
    }
}
