package jp.selrovik.modelc2.domain

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import mobility.sdk.core.device.MobilityDevice

class RequestLogRecordUseCase(
    private val selrovik: MobilityDevice,
) {
    suspend fun recordLog() {
        // The sequence start runs on the IO dispatcher, so callers may suspend from the main
        // thread.
        withContext(Dispatchers.IO) {
            selrovik.startSequence()
        }
    }
}
