/*
 * Serializable upload payload holding a list of typed log entries and one metadata object,
 * compared and hashed by those two fields.
 */
package jp.selrovik.modelc2.data.entities

import kotlinx.serialization.Serializable

@Serializable
class UploadLogsRequest (
    val logs: List<LogWithType>,
    val meta: LogMetaData
){
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UploadLogsRequest) return false

        // List equality is order-sensitive, so the same logs in a different order make an unequal
        // request.
        if (logs != other.logs) return false
        if (meta != other.meta) return false

        return true
    }

    override fun hashCode(): Int {
        var result = logs.hashCode()
        result = 31 * result + meta.hashCode()
        return result
    }

    override fun toString(): String {
        return "UploadLogsRequest(logs=$logs, meta=$meta)"
    }
}
