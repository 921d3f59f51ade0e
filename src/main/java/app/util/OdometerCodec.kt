package app.util

/**
 * The odometer as saved with the device: the chair's raw reading (hundredths of a km) in a Long.
 */
object OdometerCodec {
    /**
     * Keeps only the low 32 bits, so -1 reads as 4294967295.
     */
    fun fromLong(saved: Long): Value = Value(saved and 0xFFFF_FFFFL)
}
