/*
 * Streams serial-number texts from the device. It passes on only those exactly 11 characters long.
 * When the repository is authenticated, the flow closes at once and no listener is set. Otherwise
 * the listener stays until the collector cancels, and awaitClose clears it in both cases.
 */
package jp.selrovik.modelc2.domain

import app.logging.TextListener
import app.logging.SelrovikDevice
import jp.selrovik.modelc2.data.repositories.DeviceRepository
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

class GetMcSerialNumberUseCase(
    private val selrovik: SelrovikDevice,
    private val repository: DeviceRepository,
) {
    companion object {
        private const val SERIAL_NUMBER_LENGTH = 11
    }
    
    fun observeSerialNumber(): Flow<String> {
        return callbackFlow<String> {
            if (repository.isAuthenticated()) {
                close()
            } else {
                val mcListener = object : TextListener {
                    override fun onText(value: String) {
                        if (value.length == SERIAL_NUMBER_LENGTH) {
                            // Texts of any other length, such as a 10-character string, are
                            // dropped silently.
                            trySend(value)
                        }
                    }
                }
                selrovik.setSerialListener(mcListener)
            }
            awaitClose {
                selrovik.clearSerialListener()
            }
        }
    }
}
