/*
 * Serializable device record whose serial number is read and written under the key serial_number;
 * two records are equal exactly when their serial numbers match, two nulls included.
 */
package jp.selrovik.modelc2.data.entities

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class SELROVIKDevice(
    @SerialName("serial_number") val serialNumber: String?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SELROVIKDevice) return false
        if (serialNumber != other.serialNumber) return false
        return true
    }

    override fun hashCode(): Int {
        return serialNumber?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "SELROVIKDevice(serialNumber=$serialNumber)"
    }
}
