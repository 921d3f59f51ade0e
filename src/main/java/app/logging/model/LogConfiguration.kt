/*
 * Immutable bundle of flash information, the end chunk and the upload retry, interval and
 * packet-size settings.
 */
package app.logging.model

import app.logging.SelrovikDevice

data class LogConfiguration(
    val flashInformation: SelrovikDevice.LogUpFlashInformation,
    val endChunk: LogEndChunk,
    val uploadTotalRetryCount: Int,
    val uploadTransmissionInterval: Int,
    val uploadChunkPacketSize: Int
)
