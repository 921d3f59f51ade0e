/*
 * Extends DeviceEventListener with callbacks for profile mode, recording state, log end chunks,
 * upload progress, lock status, sensor readings, battery level, firmware versions and errors.
 */
package app.logging

import app.logging.model.LogEndChunk
import app.selrovik.ble.DeviceEventListener

interface LogListener: DeviceEventListener {

	fun onProfileMode(mode: Int)

	fun onRecording(isOn: Boolean)

	fun onEndChunk(endChunk: LogEndChunk)

	/**
	 * Reports progress as current out of max, with the retry count.
	 */
	fun onProgress(current: Int, max: Int, retryCount: Int)

	fun onStatus(locked: Boolean)

	fun onSensorData(charging: Boolean, odometer: Float, locked: Boolean)

	fun onLevel(battery: SelrovikDevice.Battery)

	fun onFirmwareVersions(versions: SelrovikDevice.FirmwareVersions)

	fun onError(recording: Boolean)

}
