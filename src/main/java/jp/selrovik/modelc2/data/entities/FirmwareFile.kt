/*
 * A serializable description of one firmware file, giving its side, type and CRC as strings.
 */
package jp.selrovik.modelc2.data.entities

import kotlinx.serialization.Serializable

@Serializable
data class FirmwareFile(
    val side: String,
    val type: String,
    val crc: String,
)
