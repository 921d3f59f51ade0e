package numeric

/**
 * One speed-profile setting (speed, acceleration, deceleration or power), sent to the chair as one
 * byte.
 */
@JvmInline
value class SettingValue(val value: Int) {
    init {
        // Values outside 0..255 are rejected here; toByte then turns 200 into -56.
        require(value in 0..255) { "setting $value does not fit in a byte" }
    }

    fun toByte(): Byte = value.toByte()

    fun toFloat(): Float = value.toFloat()
}
