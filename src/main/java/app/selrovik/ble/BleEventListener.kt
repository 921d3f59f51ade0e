package app.selrovik.ble

/**
 * Events from BleManager, always called on the main thread. Every method does nothing by default.
 */
interface BleEventListener {
    /** Every phase change, before onConnected or onDisconnected. */
    fun onStatusChanged(status: BleManager.ConnectionPhase) {}

    /** The link is ready: notifications are on, so packets can be written (or offline mode began). */
    fun onConnected() {}

    /** The link ended, or an attempt to make one failed. */
    fun onDisconnected() {}

    /**
     * When the error ends the session, this comes first and onDisconnected follows. NOT_CONNECTED
     * and WRITE_FAILED leave the session open.
     */
    fun onError(code: ErrorCode) {}

    /** One notification from the chair, as received. */
    fun onDataReceived(data: ByteArray) {}
}
