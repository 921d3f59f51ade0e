package app.util

import numeric.SettingValue

/**
 * fromRaw keeps only the low 16 bits, so 0x12345 gives 0x2345.
 */
object Values {
    /** A speed-profile setting as written in the profile JSON. */
    fun fromInt(value: Int): SettingValue = SettingValue(value)

    /** A profile mode id as the 16-bit field the chair stores it in. */
    fun fromRaw(id: Int): Int = id and 0xFFFF
}
