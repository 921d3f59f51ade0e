package app.util

/**
 * Reads numbers from frame bytes; the chair sends them unsigned, low byte first.
 */
object ByteUtils {
    /** Four bytes as an unsigned 32-bit value. */
    fun readValue(bytes: ByteArray): Value = Value(readUnsigned(bytes, 4))

    /** Two bytes as an unsigned 16-bit value (0..65535). */
    fun readUShort(bytes: ByteArray): Int = readUnsigned(bytes, 2).toInt()

    /** "0F 01 0E" */
    fun toHex(bytes: ByteArray): String = bytes.joinToString(" ") { "%02X".format(it) }

    /**
     * Needs exactly size bytes, or it throws IllegalArgumentException.
     */
    private fun readUnsigned(bytes: ByteArray, size: Int): Long {
        require(bytes.size == size) { "expected $size bytes, got ${bytes.size}" }
        // Each byte is masked to 0..255 before shifting, so 34 12 reads as 0x1234 and FF FF as
        // 65535.
        return bytes.foldIndexed(0L) { i, acc, b -> acc or ((b.toLong() and 0xFF) shl (8 * i)) }
    }
}
