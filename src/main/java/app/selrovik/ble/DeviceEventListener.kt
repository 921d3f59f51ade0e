package app.selrovik.ble

interface DeviceEventListener {
    /**
     * SelrovikDevice forwards BleManager events here one to one.
     */
    fun onStatusChanged(status: BleManager.ConnectionPhase)

    fun onConnected()

    fun onDisconnected()

    fun onError(code: ErrorCode)

    fun onDataReceived(data: ByteArray)
}
