/*
 * Connects to the stored device over BLE on the IO dispatcher. It returns quietly when the device
 * model, the authentication mode, or the restored uuid or authKey is missing. It tries to connect
 * only when the BLE manager's phase is DISCONNECTED.
 */
package jp.selrovik.modelc2.domain

import app.logging.SelrovikDevice
import app.selrovik.ble.BleManager.ConnectionPhase
import jp.selrovik.modelc2.data.repositories.DeviceRepository
import jp.selrovik.modelc2.top.AuthenticationMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.withContext

class ConnectUseCase(
    private val getDeviceUseCase: GetDeviceUseCase,
    private val selrovik: SelrovikDevice,
    private val repository: DeviceRepository
) {

    suspend operator fun invoke() = withContext(Dispatchers.IO) {
        val deviceModel = getDeviceUseCase.getDevice()
            .first()
            .data ?: return@withContext

        val currentHmiMode = repository.observeAuthenticationMode().firstOrNull() ?: return@withContext

        // Restores the saved data first, because uuid and authKey are read from selrovik only
        // after this call.
        selrovik.restoreSavedData(deviceModel.toSnapshot())

        val uuid = selrovik.uuid ?: return@withContext
        val authKey = selrovik.authKey ?: return@withContext

        // disconnected
        if (selrovik.bleManager.phase == ConnectionPhase.DISCONNECTED) {
            var connected = false

            // An authenticated repository takes priority. Otherwise the mode picks the call:
            // MAINTENANCE passes an extra true flag, NORMAL omits it, and any other mode does not
            // connect.
            if (repository.isAuthenticated()) {
                selrovik.connectWithAuth(uuid, authKey, deviceModel.toSnapshot())
                connected = true
            }

            if (!connected) {
                when (currentHmiMode) {
                    AuthenticationMode.NORMAL -> selrovik.connect(uuid, authKey, null)
                    AuthenticationMode.MAINTENANCE -> selrovik.connect(uuid, authKey, null, true)
                    else -> Unit
                }
            }
        }
    }

}
