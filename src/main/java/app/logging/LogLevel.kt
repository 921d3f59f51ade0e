/*
 * Maps an integer to one of four levels by checking thresholds from the highest down.
 */
package app.logging

enum class LogLevel(val threshold: Int) {
    TYPE1(98),
    TYPE2(72),
    TYPE3(46),
    TYPE4(0);

    companion object {

        fun fromValue(value: Int): LogLevel = when {
            // The comparison is strict, so 98 gives TYPE2, 99 gives TYPE1, and anything up to 46
            // gives TYPE4.
            value > TYPE1.threshold -> TYPE1
            value > TYPE2.threshold -> TYPE2
            value > TYPE3.threshold -> TYPE3
            else -> TYPE4
        }
    }

}
