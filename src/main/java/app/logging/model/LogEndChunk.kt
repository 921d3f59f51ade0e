/*
 * Describes a log's packet and record counts, record type, format version and record size in
 * bytes.
 */
package app.logging.model

data class LogEndChunk(
    val packetQuantity: Int,
    val recordQuantity: Int,
    val recordType: Int,
    val recordFormatVersion: Int,
    val recordSize: Int
)
