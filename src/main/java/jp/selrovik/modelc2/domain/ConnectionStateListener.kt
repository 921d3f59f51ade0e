package jp.selrovik.modelc2.domain

import app.selrovik.ble.StatusReceiver
import app.selrovik.ble.BleManager.ConnectionPhase
import kotlinx.coroutines.channels.ProducerScope

class ConnectionStateListener(
    private val channel: ProducerScope<ConnectionObserveUseCase.ConnectionState>
) : StatusReceiver {

    /**
     * Every phase other than connecting or connected, including unknown ones, is reported as
     * disconnected.
     */
    override fun onStatusChanged(status: ConnectionPhase) {
        val state = when (status) {
            ConnectionPhase.CONNECTING -> ConnectionObserveUseCase.ConnectionState.CONNECTING
            ConnectionPhase.CONNECTED -> ConnectionObserveUseCase.ConnectionState.CONNECTED
            else -> ConnectionObserveUseCase.ConnectionState.DISCONNECTED
        }

        // trySend does not suspend; a state is dropped when the buffer is full or the flow is
        // closed.
        channel.trySend(state)
    }

}
