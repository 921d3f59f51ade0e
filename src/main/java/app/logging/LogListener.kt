package app.logging

import app.logging.model.LogEndChunk
import app.selrovik.ble.DeviceEventListener

/**
 * Adds logging events on top of the device events.
 */
interface LogListener: DeviceEventListener {

	fun onPacketCount(bound: Int)

	fun onRecording(isOn: Boolean)

	fun onEndChunk(endChunk: LogEndChunk)

	/**
	 * Reports the version as three separate integer parts.
	 */
	fun onVersion(M1: Int, M2: Int, S: Int)

	fun onStatus(error: Boolean)

	fun onSensorData(charging: Boolean, odometer: Float, locked: Boolean)

	fun onLevel(battery: SelrovikDevice.Battery)

	fun onMessage(text: SelrovikDevice.FirmwareVersions)

	fun onError(recording: Boolean)

}
