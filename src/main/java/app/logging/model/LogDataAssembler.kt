/*
 * Collects log packets in order. The first byte of each packet is a sequence number that must
 * match a counter wrapping from 255 to 0, and the remaining bytes are stored as one chunk. An
 * out-of-order packet is dropped and sets the failed flag, which is never cleared. Later packets
 * that match the counter are still stored.
 */
package app.logging.model

class LogDataAssembler {

    private val _chunks: MutableList<List<Byte>> = mutableListOf()

    private var expectedSequence = 0
    private var failed: Boolean = false

    fun append(data: ByteArray): Boolean {
        // Throws if data is empty. The sequence byte is read unsigned, 0 to 255.
        return fill(current = data[0].toInt() and 0xFF, data = data.drop(1))
    }

    private fun fill(current: Int, data: List<Byte>): Boolean {
        return if (isNext(current)) {
            _chunks.add(data)
            return true
        } else {
            failed = true
            false
        }
    }

    private fun isNext(current: Int): Boolean {
        return if (expectedSequence == current) {
            // The counter moves on only after a match, so a dropped packet leaves it waiting for
            // the same number.
            expectedSequence = (expectedSequence + 1) % 256
            true
        } else {
            false
        }
    }

    val chunkCount: Int
        get() = _chunks.size

    /**
     * Returns the internal list itself, so callers can change the stored chunks.
     */
    val chunks: MutableList<List<Byte>>
        get() = _chunks

    val isFailed: Boolean
        get() = failed

}
