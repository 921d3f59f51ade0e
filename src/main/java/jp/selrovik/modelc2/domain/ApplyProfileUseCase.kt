/*
 * Applies a speed profile mode and reports the result as a flow of integers. When the repository
 * reports authenticated, it emits the mode number and closes at once. Otherwise it listens for
 * device counts, sends the profile chunk and asks for the available speed profile. A 5-second
 * timer closes the flow in either case, and closing clears the listener.
 */
package jp.selrovik.modelc2.domain

import app.logging.CountListener
import app.logging.SelrovikDevice
import jp.selrovik.modelc2.device.ProfileMode
import jp.selrovik.modelc2.data.repositories.DeviceRepository
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.launch

class ApplyProfileUseCase(
    private val selrovik: SelrovikDevice,
    private val repository: DeviceRepository
) {

    companion object {
    }

    /**
     * プロファイルを適用する
     * @param profileMode プロファイルモード
     * @return モードコード
     */
    fun applyProfile(profileMode: ProfileMode): Flow<Int> = callbackFlow {
        // スピードターゲット登録
        if (repository.isAuthenticated()) {
            trySend(profileMode.modeNum)
            close()
        } else {
            // The listener is registered before the chunk is sent, so counts the device reports in
            // reply to that send can reach the flow.
            selrovik.setSpeedListener(object : CountListener {
                override fun onCount(cnt: Int) {
                    // The trySend result is ignored, so counts that arrive after the flow closes
                    // are dropped without error.
                    trySend(cnt)
                }
            })
            // プロファイルチャンク送信
            selrovik.sendProfileChunk(profileMode.speedProfileChunk)
            selrovik.requestAvailableSpeedProfile()
        }

        // 応答を待つ
        launch {
            // This timer bounds the wait to 5000 ms; in the authenticated branch the channel is
            // already closed, so it has no further effect there.
            delay(5000)
            close()
        }
        // A callbackFlow block must suspend in awaitClose, or the flow fails when the block
        // returns; the cleanup runs on timeout, on an explicit close and on collector
        // cancellation.
        awaitClose {
            selrovik.clearSpeedListener()
        }
    }



}
