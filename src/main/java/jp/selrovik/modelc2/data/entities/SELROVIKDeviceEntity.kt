/*
 * Serializable bundle of a device record with hmi and mc values, where only hmi is non-null with
 * no default, so decoding needs it present. Equality compares all three fields, a null device or
 * mc matching only another null, and hashing counts each null as 0.
 */
package jp.selrovik.modelc2.data.entities

import kotlinx.serialization.Serializable

@Serializable
class SELROVIKDeviceEntity(
    val device: SELROVIKDevice?,
    val hmi: HMI,
    val mc: MC?,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SELROVIKDeviceEntity) return false
        if (device != other.device) return false
        if (hmi != other.hmi) return false
        if (mc != other.mc) return false
        return true
    }

    override fun hashCode(): Int {
        var result = device?.hashCode() ?: 0
        result = 31 * result + hmi.hashCode()
        result = 31 * result + (mc?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "SELROVIKDeviceEntity(device=$device, hmi=$hmi, mc=$mc)"
    }
}
