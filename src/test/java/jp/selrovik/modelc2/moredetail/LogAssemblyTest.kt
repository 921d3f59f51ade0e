package jp.selrovik.modelc2.moredetail

import app.logging.model.LogDataAssembler
import app.logging.model.LogEndChunk
import app.logging.model.LogRecord
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules the log read rests on: packet sequence bytes and the split of the data into records. */
class LogAssemblyTest {
    private fun bytes(range: IntRange) = range.map { it.toByte() }

    /** Packets of 17 bytes counting up from 0, numbered from 0, as the chair sends [size] bytes. */
    private fun assembled(size: Int) = LogDataAssembler().apply {
        (0 until size).chunked(17).forEachIndexed { n, part -> append(byteArrayOf(n.toByte()) + bytes(part.first()..part.last())) }
    }

    @Test
    fun sequenceRunsThroughTheHighBytesAndWrapsAt256() {
        val assembler = LogDataAssembler()
        // n.toByte() wraps from 255 to 0, and the assembler takes the wrap as in order; each
        // packet carries the single byte n / 2.
        for (n in 0 until 300) assertTrue("packet $n", assembler.append(byteArrayOf(n.toByte(), (n / 2).toByte())))
        assertFalse(assembler.isFailed)
        assertEquals(300, assembler.chunkCount)
        // The last packet, n = 299, carries 299 / 2 = 149.
        assertEquals(listOf(149.toByte()), assembler.chunks.last())
    }

    @Test
    fun packetOutOfOrderIsDroppedAndTheFailureStays() {
        val assembler = LogDataAssembler()
        assertTrue(assembler.append(byteArrayOf(0, 10)))
        // Skipping sequence 1 is refused and marks the assembler failed.
        assertFalse(assembler.append(byteArrayOf(2, 12)))
        assertTrue(assembler.isFailed)
        // The expected packet is still taken afterwards, but isFailed stays set and the refused
        // packet's data is not kept.
        assertTrue(assembler.append(byteArrayOf(1, 11)))
        assertTrue(assembler.isFailed)
        assertEquals(listOf(listOf<Byte>(10), listOf<Byte>(11)), assembler.chunks)
    }

    @Test
    fun splitCutsRecordsAtPaddedSlotsAndDropsThePadding() {
        // 20 bytes take two packets, a 34-byte slot: records start at 0, 34 and 68.
        val records = LogRecord.split(assembled(102), LogEndChunk(6, 3, 7, 1, 20))
        assertEquals(listOf(bytes(0..19), bytes(34..53), bytes(68..87)), records.map { it.data })
        // Every record takes its type from the end chunk.
        assertTrue(records.all { it.recordType == 7 })
        // A size of whole packets has no padding.
        assertEquals(listOf(bytes(0..33), bytes(34..67)), LogRecord.split(assembled(68), LogEndChunk(4, 2, 1, 1, 34)).map { it.data })
        // Data ending inside a slot gives a short last record.
        assertEquals(listOf(bytes(0..19), bytes(34..50)), LogRecord.split(assembled(51), LogEndChunk(3, 2, 1, 1, 20)).map { it.data })
    }
}
