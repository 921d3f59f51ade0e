/*
 * Holds a set of integer and string values that kotlinx.serialization reads and writes under the
 * snake_case keys given by each SerialName.
 */
package jp.selrovik.modelc2.data.entities

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When decoding, mobilePhoneType and appMode take their defaults if their keys are missing; every
 * other property is required.
 */
@Serializable
data class LogMetaData(
    @SerialName("flash_status") val flashStatus: Int,
    @SerialName("record_version") val recordVersion: Int,
    @SerialName("upload_retry_count") val uploadRetryCount: Int,
    @SerialName("mobile_phone_type") val mobilePhoneType: String = "Android",
    @SerialName("ble_transmission_interval") val bleTransmissionInterval: Int,
    @SerialName("ble_chunk_packet_size") val bleChunkPacketSize: Int,
    @SerialName("app_mode") val appMode: String = "Normal",
    @SerialName("hmi_serial_number") val hmiSerialNumber: String,
)
