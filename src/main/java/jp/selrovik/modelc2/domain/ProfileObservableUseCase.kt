/*
 * Turns the device's profile callback into a flow of profile ints. The flow ends at once if
 * already authenticated, and otherwise ends after five seconds. The listener is registered before
 * the request is sent, so an early reply still reaches it. The listener is cleared when the flow
 * closes.
 */
package jp.selrovik.modelc2.domain

import jp.selrovik.modelc2.data.repositories.DeviceRepository
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.launch
import app.logging.CountListener
import app.logging.SelrovikDevice

class ProfileObservableUseCase(
    private val selrovik: SelrovikDevice,
    private val repository: DeviceRepository,
) {
    fun observe(): Flow<Int> = callbackFlow {
        // 認証済みの場合はすぐにcloseする
        if (repository.isAuthenticated()) {
            // The channel is closed before returning, so callbackFlow can end without reaching
            // awaitClose.
            close()
            return@callbackFlow
        }

        // プロファイルが変更されるとコールバック呼ばれる
        val countListener = object : CountListener {
            override fun onCount(mode: Int) {
                trySend(mode)
            }
        }

        selrovik.setSpeedListener(countListener)
        selrovik.requestAvailableSpeedProfile()

        // 5秒経過したら強制的にflowをcloseする
        launch {
            // Nothing else in this flow closes it, so without this timer it stays open until the
            // collector cancels.
            delay(5000)
            close()
        }

        awaitClose {
            selrovik.clearSpeedListener()
        }
    }

    companion object
}
