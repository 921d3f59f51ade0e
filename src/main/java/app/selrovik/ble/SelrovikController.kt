/*
 * Drives a firmware upload as a stop-and-wait exchange. start() sends a transfer-start command,
 * then each Segment gets a header, its bytes go out in chunks of 16 packets of 16 bytes, and a
 * segment-end follows; after the last segment a transfer-end goes out. Each transfer-start, header
 * and chunk send arms a 3000 ms Timer that resends it, and exceededRetries aborts with onTimeout
 * after three unanswered sends. onReceive handles each chunk reply and picks the next chunk, the
 * next segment or finish. Nothing here moves past the transfer-start or header phase, so a caller
 * must call startSegment and then startChunks; timer threads share position, timer and retry state
 * with the synchronized methods.
 */
package app.selrovik.ble

import app.logging.firmwareBinEnd
import app.logging.firmwareBinStart
import app.logging.firmwareChunkEnd
import app.logging.firmwareChunkStart
import app.logging.firmwarePackets
import app.logging.firmwareTransEnd
import app.logging.firmwareTransStart
import app.selrovik.ble.SelrovikDevice.Command.CommandType
import numeric.BitValue
import java.util.Timer
import java.util.TimerTask

class SelrovikController(private val selrovik: app.logging.SelrovikDevice) {
    /**
     * Must be assigned before start(), since startSegment and onReceive index it by segmentIndex.
     */
    var segments: List<Segment> = emptyList()

    private var listener: ControllerListener? = null

    /**
     * Index of the first packet of the current chunk, counted in 16-byte packets, not bytes; each
     * accepted chunk adds 16.
     */
    private var segmentOffset = 0

    private var segmentIndex = 0

    /**
     * Null before the first segment and after abort or finish; onReceive, sendSegmentHeader and
     * sendSegmentData do nothing while it is null, and sendChunk arms no resend.
     */
    private var currentSegment: Segment? = null

    /**
     * At most one live Timer; each send cancels the previous one before scheduling its own resend.
     */
    private var timer: Timer? = null

    private var retryCount = 0

    private var finished = false

    /**
     * Cancels the timer and clears currentSegment, so late replies and pending header resends do
     * nothing, then reports onTimeout.
     */
    private fun abort() {
        cancelTimer()
        listener?.onTimeout()
    }

    /**
     * Counts one send attempt. After a reset to 0, the first send makes it 1 and the resends at 3
     * s and 6 s make it 2 and 3. The resend at 9 s makes it 4, which calls abort instead of
     * sending.
     */
    private fun exceededRetries(): Boolean {
        retryCount++
        if (retryCount > 3) {
            abort()
            return true
        } else {
            return false
        }
    }

    /**
     * Handles the device's answer to a chunk. It reads reply[0] to reply[2], so a reply needs at
     * least three bytes.
     */
    @Synchronized
    fun onReceive(reply: ByteArray) {
        val segment = currentSegment ?: return
        val bytes = segment.data ?: return
        stopRetryTimer()
        // Combines the first two bytes of the reply; the result is not used.
        BitValue(reply[0])
            .shiftLeft(0)
            .or(BitValue(reply[1]).shiftLeft(8))
        // Only a third byte of 1 moves on to the next 16 packets; any other value leaves
        // segmentOffset alone, so the same chunk is sent again.
        if (reply[2] == 1.toByte()) {
            segmentOffset += 16
        }
        // Example with 600 bytes: offset 16 gives 256 < 600 and offset 32 gives 512 < 600, so
        // chunks continue. Offset 48 gives 768, so the segment ends after three chunks.
        if (segmentOffset * 16 < bytes.size) {
            currentSegment = segments[segmentIndex]
            sendChunk()
        } else {
            // The segment end goes out before segmentIndex moves on. The next header is sent at
            // once, with its retry count already reset by stopRetryTimer above.
            sendSegmentEnd()
            segmentIndex++
            segmentOffset = 0
            if (segments.size > segmentIndex) {
                currentSegment = segments[segmentIndex]
                sendSegmentHeader()
                return
            } else {
                finish()
                return
            }
        }
    }

    /**
     * Resets the retry budget and cancels the pending resend at each step that moves the transfer
     * on.
     */
    private fun stopRetryTimer() {
        retryCount = 0
        timer?.cancel()
    }

    fun sendChunkStart() {
        val arguments = byteArrayOf(0, 0)
        val command =
            SelrovikDevice.Command(
                CommandType.firmwareChunkStart,
                arguments,
                4,
            )
        selrovik.sendPacket(command, BleManager.WriteTarget.ToSELROVIK)
    }

    fun hasCurrentSegment(): Boolean = currentSegment != null

    fun notifyDisconnected() {
        if (!finished) {
            listener?.onConnectionLost()
        }
    }

    fun sendSegmentEnd() {
        val arguments = byteArrayOf(0, 0)
        val command =
            SelrovikDevice.Command(
                CommandType.firmwareBinEnd,
                arguments,
                4,
            )
        selrovik.sendPacket(command, BleManager.WriteTarget.ToSELROVIK)
        listener?.onSegmentEnd()
    }

    fun sendChunkEnd() {
        val arguments = byteArrayOf(0, 0)
        val command =
            SelrovikDevice.Command(
                CommandType.firmwareChunkEnd,
                arguments,
                4,
            )
        selrovik.sendPacket(command, BleManager.WriteTarget.ToSELROVIK)
    }

    /**
     * Header arguments are nine bytes: target code, slot code, the data length as four
     * little-endian bytes, the constant 16, and the checksum low then high byte. For 600 bytes the
     * length bytes are 0x58, 0x02, 0x00, 0x00.
     */
    @Synchronized
    fun sendSegmentHeader() {
        val segment = currentSegment ?: return
        val bytes = segment.data ?: return
        if (exceededRetries()) return

        val arguments = mutableListOf<Byte>()
        arguments.add(((segment.target.code shr 0) and 0xff).toByte())
        arguments.add(((segment.kind.code shr 0) and 0xff).toByte())
        arguments.add(((bytes.size shr 0) and 0xff).toByte())
        arguments.add(((bytes.size shr 8) and 0xff).toByte())
        arguments.add(((bytes.size shr 16) and 0xff).toByte())
        arguments.add(((bytes.size shr 24) and 0xff).toByte())
        arguments.add((16 shr 0 and 255).toByte())
        arguments.add(((segment.checksum shr 0) and 0xff).toByte())
        arguments.add(((segment.checksum shr 8) and 0xff).toByte())

        val command =
            SelrovikDevice.Command(
                CommandType.firmwareBinStart,
                arguments.toByteArray(),
                arguments.size + 2,
            )

        selrovik.sendPacket(command, BleManager.WriteTarget.ToSELROVIK)
        timer?.cancel()
        // The resend calls this method again on the timer thread, where exceededRetries counts it.
        timer =
            Timer().apply {
                schedule(
                    object : TimerTask() {
                        override fun run() {
                            sendSegmentHeader()
                        }
                    },
                    3000,
                )
            }
    }

    fun sendSegmentData() {
        val segment = currentSegment ?: return
        val bytes = segment.data ?: return
        // Sends packets segmentOffset to segmentOffset + 15, each as a two-byte little-endian
        // packet index and 16 data bytes, zero-filled past the end. With 600 bytes, packet 37
        // carries bytes 592 to 599 and eight zeros, and packets 38 to 47 are all zeros.
        for (index in 0..15) {
            val arguments = mutableListOf<Byte>()
            val j = segmentOffset + index
            arguments.add(((j shr 0) and 0xff).toByte())
            arguments.add(((j shr 8) and 0xff).toByte())
            for (k in 0..15) {
                arguments.add(
                    if (j * 16 + k < bytes.size) {
                        bytes[j * 16 + k]
                    } else {
                        0
                    },
                )
            }
            val command =
                SelrovikDevice.Command(
                    CommandType.firmwarePackets,
                    arguments.toByteArray(),
                    arguments.size + 2,
                )
            selrovik.sendPacket(command, BleManager.WriteTarget.ToSELROVIK, 1)
        }
    }

    /**
     * Sends one chunk as start, 16 packets and end, then resends the whole chunk every 3000 ms
     * until a reply stops the timer or the retries run out.
     */
    @Synchronized
    fun sendChunk() {
        if (exceededRetries()) return
        sendChunkStart()
        sendSegmentData()
        sendChunkEnd()
        // Arms no resend when no segment is current, as after abort or finish.
        if (hasCurrentSegment()) {
            timer?.cancel()
            timer = Timer()
            timer?.schedule(
                object : TimerTask() {
                    override fun run() {
                        sendChunk()
                    }
                },
                3000,
            )
        }
    }

    @Synchronized
    fun cancelTimer() {
        timer?.cancel()
        currentSegment = null
    }

    /**
     * Begins the segment at segmentIndex; segments must not be empty, or the index throws.
     */
    @Synchronized
    fun startSegment() {
        stopRetryTimer()
        listener?.onSegmentChanged()
        currentSegment = segments[segmentIndex]
        sendSegmentHeader()
    }

    /**
     * Called from onReceive after the last segment's end; no timer is armed again, since onReceive
     * already cancelled it.
     */
    fun finish() {
        val arguments = byteArrayOf(0, 0)
        val command =
            SelrovikDevice.Command(
                CommandType.firmwareTransEnd,
                arguments,
                4,
            )
        selrovik.sendPacket(command, BleManager.WriteTarget.ToSELROVIK)
        currentSegment = null
        listener?.onFinished()
        // Set last, so onConnectionLost from notifyDisconnected stays quiet only after onFinished.
        finished = true
    }

    fun clearListener() {
        listener = null
    }

    fun setListener(listener: ControllerListener) {
        this.listener = listener
    }

    /**
     * Opens the transfer and resends the start command every 3000 ms until startSegment stops the
     * timer or the retries run out.
     */
    @Synchronized
    fun sendTransferStart() {
        if (exceededRetries()) return
        val arguments = byteArrayOf(0, 0)
        val command =
            SelrovikDevice.Command(
                CommandType.firmwareTransStart,
                arguments,
                4,
            )
        selrovik.sendPacket(command, BleManager.WriteTarget.ToSELROVIK)
        timer?.cancel()
        timer =
            Timer().apply {
                schedule(
                    object : TimerTask() {
                        override fun run() {
                            sendTransferStart()
                        }
                    },
                    3000,
                )
            }
    }

    @Synchronized
    fun start() {
        // Resets position but not finished, so notifyDisconnected stays quiet after an earlier run.
        segmentOffset = 0
        segmentIndex = 0
        sendTransferStart()
    }

    /**
     * Resets retries so that the first chunk gets three full sends after the header phase.
     */
    @Synchronized
    fun startChunks() {
        stopRetryTimer()
        sendChunk()
    }

    /**
     * One firmware image to send: the part it is for, its slot, its bytes and their 16-bit CRC.
     * The header carries target.code and kind.code.
     */
    class Segment(val target: Type, val kind: Slot, val data: ByteArray?, val checksum: Int) {
        enum class Type(val code: Int) { HMI(1), MotorController(2) }

        enum class Slot(val code: Int) { MainBody(1), StartUp(2) }
    }
}
