package jp.selrovik.modelc2.domain

import app.selrovik.ble.ControllerListener
import kotlinx.coroutines.channels.ProducerScope

class FirmwareTransferListener(
    private val channel: ProducerScope<Boolean>
) : ControllerListener {

    override fun onFinished() {
        // Finishing emits true but leaves the flow open; the collector decides when to stop.
        channel.trySend(true)
    }

    override fun onConnectionLost() {
        // A lost connection during a transfer ends the flow with an error.
        channel.close(Exception("connection lost"))
    }

    override fun onSegmentChanged() {

    }

    override fun onSegmentEnd() {

    }

    override fun onTimeout() {
        channel.close(Exception("failed to transfer"))
    }

}
