package app.util

/**
 * For example, longsToBytes(arrayOf(258L)) gives 02 01 followed by six zero bytes.
 */
object ArrayUtils {
    /** One byte per int, its low 8 bits: arrayOf(32, 0, 170) gives 20 00 AA. */
    fun intsToBytes(values: Array<Int>): ByteArray = ByteArray(values.size) { values[it].toByte() }

    /** Eight bytes per long, low byte first, as the chair's protocol orders numbers. */
    fun longsToBytes(values: Array<Long>): ByteArray =
        ByteArray(values.size * 8) { (values[it / 8] shr (8 * (it % 8))).toByte() }
}
