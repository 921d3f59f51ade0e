/*
 * A serializable request that pairs a passcode with the serial number, which is written under the
 * key serial_number.
 */
package jp.selrovik.modelc2.data.entities

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AuthenticationRequest(
    @SerialName("serial_number") val hmiSerialNumber: String,
    val passcode: String,
)
