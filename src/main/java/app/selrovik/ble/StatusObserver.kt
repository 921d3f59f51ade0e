package app.selrovik.ble

//@FIXME 冗余
interface StatusObserver {
    /**
     * Gets every phase change that SelrovikDevice receives from BleManager.
     */
    fun onStatusChanged(status: BleManager.ConnectionPhase)
}
