/*
 * Starts the device's log sequence from a suspend function, running the device call on the IO
 * dispatcher.
 */
package jp.selrovik.modelc2.domain

import app.logging.SelrovikDevice
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RequestLogRecordUseCase(
    private val selrovik: SelrovikDevice,
) {
    suspend fun recordLog() {
        withContext(Dispatchers.IO) {
            selrovik.startSequence()
        }
    }
}
