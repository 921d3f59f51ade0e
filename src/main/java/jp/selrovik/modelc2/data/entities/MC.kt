/*
 * Serializable holder of a nullable string under key serial_number.
 */
package jp.selrovik.modelc2.data.entities

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MC(
    @SerialName("serial_number") val serialNumber: String?,
)
