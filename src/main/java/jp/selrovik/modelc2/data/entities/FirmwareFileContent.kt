/*
 * Carries one firmware file's type, parts, crc and optional bytes, with equality and hashing by
 * value, so two instances whose arrays hold the same bytes compare equal even when the arrays are
 * distinct objects.
 */
package jp.selrovik.modelc2.data.entities

class FirmwareFileContent (
    val type: String,
    val parts: String,
    val data: ByteArray?,
    val crc: String
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FirmwareFileContent

        if (type != other.type) return false
        if (parts != other.parts) return false
        // Arrays compare by reference under ==, so the bytes are checked with contentEquals; a
        // null array matches only another null array.
        if (data != null) {
            if (other.data == null) return false
            if (!data.contentEquals(other.data)) return false
        } else if (other.data != null) return false
        if (crc != other.crc) return false

        return true
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + parts.hashCode()
        // A null array adds 0, which keeps hashCode consistent with equals treating two null
        // arrays as equal.
        result = 31 * result + (data?.contentHashCode() ?: 0)
        result = 31 * result + crc.hashCode()
        return result
    }

    override fun toString(): String {
        return "FirmwareDetails(type=$type, parts=$parts, data=${data.contentToString()}, crc=$crc)"
    }
}
