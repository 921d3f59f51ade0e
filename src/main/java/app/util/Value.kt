package app.util

/**
 * An unsigned 32-bit number read from the chair (odometer, serial, timestamp, flash health).
 */
@JvmInline
value class Value(private val raw: Long) {
    /**
     * Values of 2^31 and above turn negative here, while toLong keeps them.
     */
    fun toInt(): Int = raw.toInt()

    fun toLong(): Long = raw

    fun toFloat(): Float = raw.toFloat()
}
