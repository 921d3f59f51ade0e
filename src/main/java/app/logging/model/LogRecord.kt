/*
 * Pairs a record type with its bytes. split joins the assembler's chunks into one byte list and
 * cuts it into records at a fixed padded stride. Only the first recordSize bytes of each stride
 * are kept.
 */
package app.logging.model

data class LogRecord(
    val recordType: Int,
    val data: List<Byte>
) {

    companion object {

        fun split(logDataRaw: LogDataAssembler, logEndChunk: LogEndChunk): List<LogRecord> {
            val data: List<Byte> = logDataRaw.chunks.flatten()
            // each record occupies its size rounded up to a multiple of 17 bytes
            val size = if (logEndChunk.recordSize % 17 == 0) {
                // For example, recordSize 34 stays 34, while recordSize 20 gives a stride of 34.
                logEndChunk.recordSize
            } else {
                (logEndChunk.recordSize / 17 + 1) * 17
            }
            val list: MutableList<LogRecord> = mutableListOf()

            var recordData: MutableList<Byte> = mutableListOf()

            for ((index, d) in data.withIndex()) {
                // A new record starts at each stride boundary; index 0 is skipped so no empty
                // record is emitted first. A recordSize of 0 makes the modulo throw once a second
                // byte is reached.
                if (index > 0 && ((index % size) == 0)) {
                    list.add(
                        LogRecord(
                            recordType = logEndChunk.recordType,
                            recordData
                        )
                    )
                    recordData = mutableListOf()
                }
                // Bytes past recordSize are padding; with recordSize 20, bytes 20 to 33 of each
                // stride are dropped.
                if (recordData.size < logEndChunk.recordSize) {
                    recordData.add(d)
                }
            }
            // The last record is added even if it is short, so empty data still yields one empty
            // record.
            list.add(
                LogRecord(
                    recordType = logEndChunk.recordType,
                    recordData
                )
            )
            return list
        }

    }
}
