/*
 * Turns the device's transfer callbacks into a flow that yields at most one LogModel. Collecting
 * registers a listener, and the flow ends after the first data delivery or fails if completion is
 * reported first. Progress and chunk-end events are ignored, and the listener is removed once the
 * flow ends or its collector is cancelled.
 */
package jp.selrovik.modelc2.domain

import app.logging.SelrovikDevice
import app.logging.TransferCallbacks
import app.logging.model.LogConfiguration
import app.logging.model.LogEndChunk
import app.logging.model.LogRecord
import java.io.IOException
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

class LogTransferringStatusObservableUseCase(private val selrovik: SelrovikDevice) {

    data class LogModel(
        val records: List<LogRecord>,
        val config: LogConfiguration,
    )

    operator fun invoke(): Flow<LogModel> = callbackFlow {
        selrovik.setRecordListener(object : TransferCallbacks {
            override fun onProgress(current: Int, total: Int, retry: Int) {
            }

            override fun onDataReady(
                logRecords: List<LogRecord>,
                configuration: LogConfiguration,
            ) {
                trySend(LogModel(logRecords, configuration))
                close()
            }

            override fun onChunkEnd(logEndChunk: LogEndChunk) {
            }

            override fun onComplete() {
                // If onDataReady has already closed the channel, this close has no effect, so a
                // normal finish is not turned into an error.
                close(IOException("Failed to log upload"))
            }
        })
        awaitClose {
            selrovik.clearRecordListener()
        }
    }
}
