/*
 * Callback that SelrovikDevice hands each connection phase change to.
 */
package app.selrovik.ble

//@FIXME 冗余
interface StatusReceiver {
    fun onStatusChanged(status: BleManager.ConnectionPhase)
}
