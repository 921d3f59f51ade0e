/*
 * Serializable status holding an integer code and HMI and MC firmware information, either of which
 * may be null.
 */
package jp.selrovik.modelc2.data.entities

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FirmwareUpdateStatusEntity(
  val status: Int,
  @SerialName("hmi_firmware") val hmiFirmware: FirmwareInformation?,
  @SerialName("mc_firmware") val mcFirmware: FirmwareInformation?
)
