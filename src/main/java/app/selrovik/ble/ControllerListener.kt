package app.selrovik.ble

/**
 * Callbacks from SelrovikController while it sends firmware segments; any of them may run on a timer
 * thread.
 */
interface ControllerListener {
    fun onSegmentChanged()

    fun onSegmentEnd()

    fun onTimeout()

    fun onFinished()

    fun onConnectionLost()
}
