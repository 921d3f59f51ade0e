/*
 * Runnable that calls sendAuthKey in boot-up mode, which writes a fixed payload instead of the
 * key.
 */
package app.logging

internal class DelayedAuthTask(private val key: ByteArray,
                               private val selrovik: SelrovikDevice) :
    Runnable {
    override fun run() {
        selrovik.sendAuthKey(key, true)
    }
}
