/*
 * Payload carrying the HMI and MC firmware versions, an integer result code and a Unix time,
 * serialized under snake_case keys.
 */
package jp.selrovik.modelc2.data.entities

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FirmwareUpdateRequest(
  @SerialName("hmi_firmware_version") val hmiFirmwareVersion: String,
  @SerialName("mc_firmware_version") val mcFirmwareVersion: String,
  @SerialName("result_code") val resultCode: Int,
  @SerialName("unix_time") val unixTime: Long
)
