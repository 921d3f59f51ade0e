package app.logging

import app.logging.model.LogEndChunk
import app.selrovik.ble.DeviceEventListener

/**
 * Adds logging events on top of the device events.
 */
interface LogListener: DeviceEventListener {

	fun onPacketCount(bound: Int)

	fun onRecording(isOn: Boolean)

	fun onEndChunk(record: LogEndChunk)

	/**
	 * Reports the version as three separate integer parts.
	 */
	fun onVersion(M1: Int, M2: Int, S: Int)

	fun onStatus(error: Boolean)

	fun onSensorData(logging: Boolean, g: Float, time: Boolean)

	fun onLevel(level: Device.Level)

	fun onMessage(text: Device.FirmwareVersions)

	fun onError(recording: Boolean)

}
