/*
 * Turns the device's phase callbacks into a cold Flow of ConnectionState. Each collection installs
 * a ConnectionStateListener.
 */
package jp.selrovik.modelc2.domain

import app.logging.SelrovikDevice
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.channels.awaitClose

class ConnectionObserveUseCase(
    private val selrovik: SelrovikDevice
) {

    enum class ConnectionState {
        CONNECTING,
        CONNECTED,
        DISCONNECTED
    }

    operator fun invoke(): Flow<ConnectionState> = callbackFlow<ConnectionState> {
        val listener = ConnectionStateListener(this)
        selrovik.setPhaseListener(listener)

        // Keeps the flow open until the collector cancels, then clears the phase listener.
        awaitClose {
            selrovik.clearPhaseListener()
        }
    }

}
