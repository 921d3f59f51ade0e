package app.logging

import app.logging.model.LogConfiguration
import app.logging.model.LogEndChunk
import app.logging.model.LogRecord

/**
 * Progress is reported as current out of max, together with the retry count.
 */
interface TransferCallbacks {

    fun onProgress(current: Int, max: Int, retryCount: Int)

    /**
     * Delivers the split records along with the configuration they were parsed under.
     */
    fun onDataReady(logRecords: List<LogRecord>, configuration: LogConfiguration)

    fun onChunkEnd(chunkEnd: LogEndChunk)

    fun onComplete()
}
