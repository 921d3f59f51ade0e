/*
 * Runnable that has sendAuthKey write the key's first four bytes to the device.
 */
package app.logging

internal class DelayedSendTask(private val key: ByteArray, private val selrovik: SelrovikDevice) :
    Runnable {
    override fun run() {
        selrovik.sendAuthKey(key)
    }
}
