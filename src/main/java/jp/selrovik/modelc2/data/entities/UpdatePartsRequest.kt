/*
 * Serializable request body pairing two serial numbers under the keys hmi_serial_number and
 * mc_serial_number; both are non-null with no default, so decoding fails without either.
 */
package jp.selrovik.modelc2.data.entities

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class UpdatePartsRequest(
    @SerialName("hmi_serial_number") val hmiSerialNumber: String,
    @SerialName("mc_serial_number") val mcSerialNumber: String,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UpdatePartsRequest) return false

        if (hmiSerialNumber != other.hmiSerialNumber) return false
        if (mcSerialNumber != other.mcSerialNumber) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds as 31 * first + second, so order matters: with hashes 1 and 2 the result is 33,
        // while swapped it is 63.
        var result = hmiSerialNumber.hashCode()
        result = 31 * result + mcSerialNumber.hashCode()
        return result
    }

    override fun toString(): String {
        return "UpdatePartsRequest(hmiSerialNumber=$hmiSerialNumber, mcSerialNumber=$mcSerialNumber)"
    }
}
