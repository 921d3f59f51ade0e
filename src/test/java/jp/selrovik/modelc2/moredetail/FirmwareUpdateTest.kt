/*
 * Runs the chair's firmware update two ways: through the more detail screen with a `Phone`, and by
 * driving `SelrovikController` directly with hand-made segments. The UI tests check what the chair
 * ended up with, the command bytes it received and what `Phone.backend` recorded. The controller
 * tests read the same `chair.received` list through `commands()`, and the `Events` listener
 * records callbacks in order. `Phone.backend` lives on the companion and outlives each test, so
 * counts on it start with a `clear()`. `controller()` needs Koin running, so the controller tests
 * pair first.
 */
package jp.selrovik.modelc2.moredetail

import app.logging.SelrovikDevice
import app.selrovik.ble.ControllerListener
import app.selrovik.ble.SelrovikController
import app.selrovik.ble.SelrovikController.Segment
import jp.selrovik.modelc2.stubs.BackendStub
import jp.selrovik.modelc2.stubs.ChairStub
import jp.selrovik.modelc2.stubs.Phone
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/** The more detail screen's firmware row checks, downloads, transfers to the chair and confirms. */
@RunWith(RobolectricTestRunner::class)
class FirmwareUpdateTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own phone and chair;
     * `chair` is read through `phone` on every use.
     */
    private val phone = Phone()
    private val chair get() = phone.chair

    @After
    fun tearDown() {
        // Stops the global Koin context so the next test's launch can start its own.
        stopKoin()
    }


    /** Pairs, opens more detail and taps the firmware row: the logs go up and the check answers. */
    private fun openFirmwareUpdate() {
        phone.pair()
        phone.menu("more_detail")
        // `until` returns false on timeout, and the assert turns that into a failure; the battery
        // row shows that the list has loaded.
        assertTrue(phone.until(10000) { "Battery health" in phone.screen() })
        phone.tap("Firmware update")
        assertTrue(phone.until(8000) { "A firmware update is available." in phone.screen() })
    }

    /**
     * Keeps only the firmware commands 0x40..0x46. In `segmentsGoAsHeaderWindowsAndEnd` 0x40 comes
     * first, 0x42 opens a segment, 0x44/0x46/0x45 make a window, 0x43 ends a segment and 0x41
     * comes last.
     */
    private fun commands() = chair.received.map { it.command }.filter { it in 0x40..0x46 }

    @Test
    fun firmwareRowUpdatesTheChairToTheNewVersions() {
        // The list is shared through `Phone`'s companion, so uploads from earlier tests would
        // otherwise count.
        Phone.backend.uploadedLogs.clear()
        openFirmwareUpdate()
        assertEquals(1, Phone.backend.uploadedLogs.size)
        phone.tap("OK")
        assertTrue(phone.until(30000) { "The firmware was updated." in phone.screen() })
        // Both parts reach version 0x0101 on bank B (0xB), and the last result is 0. The rejected
        // case below keeps 0x0100 on bank A.
        assertEquals(listOf(0x0101, 0x0101, 0xB, 0xB, 0), listOf(chair.hmiVersion, chair.mcVersion, chair.hmiBank, chair.mcBank, chair.lastUpdateResult))
        // The bank-B binaries of both parts arrived whole.
        val binaries = Phone.backend.firmwares.map { fw -> fw.binaries.single { it.side == "B" }.bytes }
        // `segments[i]` is compared with the i-th backend firmware, so the order of both lists
        // must match.
        assertEquals(2, chair.segments.size)
        chair.segments.forEachIndexed { i, s -> assertTrue(s.crcOk); assertArrayEquals(binaries[i], s.data) }
        // `toString` on the JSON value keeps its quotes, hence the trim; 0x0101 reads back as
        // "01.01".
        assertEquals("01.01", Phone.backend.firmwareChecks.last()["hmi_firmware_version"].toString().trim('"'))
    }

    /** The chair takes none of the segments: after the restart it still runs the old versions. */
    @Test
    fun rejectedUpdateShowsFailure() {
        // With both targets at 9 the chair takes neither segment, as the doc comment says.
        chair.hmiTarget = 9
        chair.mcTarget = 9
        openFirmwareUpdate()
        phone.tap("OK")
        assertTrue(phone.until(30000) { "The firmware update failed." in phone.screen() })
        assertEquals(listOf(0x0100, 0x0100, 0xA), listOf(chair.hmiVersion, chair.mcVersion, chair.hmiBank))
    }

    /** The heartbeat goes out three times, three seconds apart; the fourth try gives up. */
    @Test
    fun unansweredTransferShowsFailure() {
        openFirmwareUpdate()
        // The chair is muted only after the check has answered, so only the transfer goes
        // unanswered.
        chair.mute = true
        phone.tap("OK")
        assertTrue(phone.until(30000) { "The firmware update failed." in phone.screen() })
        // Three heartbeats and no 0x42: no segment header is ever sent.
        assertEquals(listOf(0x40, 0x40, 0x40), commands())
    }

    /**
     * Records callbacks by name, in arrival order, so a test can compare the whole sequence.
     */
    private class Events : ControllerListener {
        val seen = mutableListOf<String>()
        override fun onSegmentChanged() { seen += "segment" }
        override fun onSegmentEnd() { seen += "end" }
        override fun onTimeout() { seen += "timeout" }
        override fun onFinished() { seen += "finished" }
        override fun onConnectionLost() { seen += "lost" }
    }

    /**
     * Takes the device from Koin, gives the controller the segments and listener, and installs it
     * as the device's `firmwareController`.
     */
    private fun controller(vararg segments: Segment): Pair<SelrovikController, Events> {
        val device = GlobalContext.get().get<SelrovikDevice>()
        val events = Events()
        val controller = SelrovikController(device).also { it.segments = segments.toList(); it.setListener(events) }
        device.firmwareController = controller
        return controller to events
    }

    /**
     * The data is `index * 3` cut to a byte, with its CRC from `BackendStub.crc16`; every segment
     * uses the MainBody slot.
     */
    private fun segment(type: Segment.Type, size: Int) = ByteArray(size) { (it * 3).toByte() }.let { Segment(type, Segment.Slot.MainBody, it, BackendStub.crc16(it)) }

    /** 300 bytes are 19 packets: two windows of 16, the second short, padded with zeros. */
    @Test
    fun segmentsGoAsHeaderWindowsAndEnd() {
        phone.pair()
        val hmi = segment(Segment.Type.HMI, 300)
        val mc = segment(Segment.Type.MotorController, 100)
        val (controller, events) = controller(hmi, mc)
        // Clears the pairing traffic so `commands()` sees only this transfer.
        chair.received.clear()
        controller.start()
        assertTrue(phone.until(3000) { "finished" in events.seen })
        val window = listOf(0x44) + List(16) { 0x46 } + 0x45
        // 300 bytes at 16 per packet make 19 packets, so the HMI needs two windows; 100 bytes make
        // 7 packets, which fit one window.
        assertEquals(listOf(0x40, 0x42) + window + window + 0x43 + 0x42 + window + 0x43 + 0x41, commands())
        assertEquals(listOf("segment", "end", "end", "finished"), events.seen)

        val header = chair.received.first { it.command == 0x42 }.bytes
        val crc = hmi.checksum
        // 300 is 0x012C, sent low byte first as 0x2C, 1; the CRC also goes low byte first.
        assertArrayEquals(byteArrayOf(0x42, 1, 1, 0x2C, 1, 0, 0, 16, crc.toByte(), (crc shr 8).toByte()), header.copyOf(10))
        val packets = chair.received.filter { it.command == 0x46 }.take(32).map { it.bytes }
        // Packet numbers sit in bytes 1..2, little-endian, and run 0..31 across both windows
        // without restarting.
        assertEquals((0 until 32).toList(), packets.map { (it[1].toInt() and 0xFF) or (it[2].toInt() shl 8) })
        // Packet 18 starts at 18 * 16 = 288, so it holds the last 12 bytes and 4 zeros.
        assertArrayEquals(hmi.data!!.copyOfRange(288, 300) + ByteArray(4), packets[18].copyOfRange(3, 19))
        // Packets 19..31 fill out the second window with all-zero data.
        assertTrue(packets.drop(19).all { p -> p.copyOfRange(3, 19).all { it == 0.toByte() } })
        assertTrue(chair.segments.all { it.crcOk })
        assertArrayEquals(hmi.data, chair.segments[0].data)
    }

    /** Each try of the header and of a window counts; the fourth in a row gives up with onTimeout. */
    @Test
    fun headerAndWindowGiveUpAfterThreeTries() {
        phone.pair()
        val (controller, events) = controller(segment(Segment.Type.HMI, 40))
        chair.mute = true
        chair.received.clear()
        controller.startSegment()
        repeat(3) { controller.sendSegmentHeader() }
        // `idle` lets the pending timer run; the result is three headers and one onTimeout.
        phone.idle()
        assertEquals(listOf(0x42, 0x42, 0x42), commands())
        assertEquals(listOf("segment", "timeout"), events.seen)

        chair.received.clear()
        // The same controller is reused; a 40-byte segment is 3 packets, so each try is one
        // window.
        controller.startSegment()
        controller.startChunks()
        repeat(3) { controller.sendChunk() }
        phone.idle()
        assertEquals(3, commands().count { it == 0x44 })
        assertEquals(3, commands().count { it == 0x45 })
        assertEquals("timeout", events.seen.last())
    }
}
