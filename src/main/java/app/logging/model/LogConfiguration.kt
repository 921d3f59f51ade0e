package app.logging.model

import app.logging.Device

/**
 * Groups the flash information, the end chunk and the upload tuning values.
 */
data class LogConfiguration(
    val flashInformation: Device.FlashInfo,
    val endChunk: LogEndChunk,
    val uploadTotalRetryCount: Int,
    val uploadTransmissionInterval: Int,
    val uploadChunkPacketSize: Int
)
