/*
 * Exercises the chair's packet format and the app's connection setup. The parsing tests build
 * 20-byte frames with frame() and hand them straight to a SelrovikDevice wired to a Recorder. The
 * Recorder turns each listener callback into a string, or keeps the last battery and firmware
 * objects, so assertions compare plain lists. The connect tests launch the app through Phone, take
 * the repository, device and use case from Koin, and inspect what the chair object received.
 */
package jp.selrovik.modelc2.ble

import app.logging.DataListener
import app.logging.FirmwareVersionsHandler
import app.logging.SelrovikDevice
import app.selrovik.ble.BleManager
import app.selrovik.ble.SelrovikDevice.Command
import java.util.Date
import jp.selrovik.modelc2.data.repositories.DeviceRepository
import jp.selrovik.modelc2.data.repositories.HmiDao
import jp.selrovik.modelc2.device.Device
import jp.selrovik.modelc2.domain.ConnectUseCase
import jp.selrovik.modelc2.stubs.BackendStub
import jp.selrovik.modelc2.stubs.ChairStub
import jp.selrovik.modelc2.stubs.Phone
import jp.selrovik.modelc2.top.AuthenticationMode
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The packet rules of app.logging.SelrovikDevice and the connect paths of ConnectUseCase. */
@RunWith(RobolectricTestRunner::class)
class ProtocolTest {
    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * Keeps callbacks in arrival order; battery and versions hold only the latest value.
     */
    private class Recorder : DataListener, FirmwareVersionsHandler {
        val events = mutableListOf<String>()
        var battery: SelrovikDevice.Battery? = null
        var versions: SelrovikDevice.FirmwareVersions? = null
        override fun onDate(date: Date) { events += "date" }
        override fun onSample(charging: Boolean, distance: Float, locked: Boolean) { events += "sample $charging $distance $locked" }
        override fun onFlag(locked: Boolean) { events += "flag $locked" }
        override fun onLevelChange(battery: SelrovikDevice.Battery) { this.battery = battery }
        override fun handle(current: SelrovikDevice.FirmwareVersions) { versions = current }
    }

    /**
     * Each int is cut to its low byte, so callers can write unsigned values such as 0xE2, stored
     * as the byte -30.
     */
    private fun bytes(vararg v: Int) = ByteArray(v.size) { v[it].toByte() }

    /** A 20-byte frame as the chair sends it: command, arguments padded with zeros, XOR checksum. */
    private fun frame(cmd: Int, vararg args: Int): ByteArray {
        // copyOf(19) zero-fills after the arguments, and the fold XORs all 19 bytes into byte 20.
        // For example, frame(0x0C, 1) ends with 0x0C xor 0x01 = 0x0D.
        val f = bytes(cmd, *args).copyOf(19)
        return f + f.fold(0) { x, b -> x xor b.toInt() }.toByte()
    }

    /**
     * Frames are passed directly to onDataReceived, so BleManager only has to exist for the device
     * to be built.
     */
    private fun device(recorder: Recorder) = SelrovikDevice(BleManager(RuntimeEnvironment.getApplication())).apply {
        setStatusListener(recorder)
        setFirmwareListener(recorder)
    }

    @Test
    fun commandChecksumAndPadding() {
        // 03 ^ 01 ^ 02 = 00; arguments padded to expectedLength - 2.
        assertArrayEquals(bytes(0x03, 1, 2, 0, 0, 0), Command(Command.CommandType.status, bytes(1, 2), 6).toBytes())
        // A lock command built at length 20 must equal the frame the chair sends. Parsing it back
        // gives 18 arguments: the 20 bytes less the command and checksum bytes.
        val lock = Command(Command.CommandType.lock, bytes(1), 20).toBytes()
        assertArrayEquals(frame(0x0C, 1), lock)
        val parsed = Command(lock)
        assertEquals(Command.CommandType.lock, parsed.cmd)
        assertEquals(18, parsed.arguments.size)
        assertEquals(parsed.computeChecksum(), parsed.checksum)
    }

    @Test
    fun shortFramesAndBadChecksumsAreDropped() {
        val recorder = Recorder()
        val device = device(recorder)
        val status = frame(0x03, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0)
        // A two-byte prefix of a frame produces no callback at all.
        device.onDataReceived(status.copyOf(2))
        assertEquals(emptyList<String>(), recorder.events)
        // Flipping the checksum's lowest bit lets only the date callback through; no sample is
        // reported.
        device.onDataReceived(status.copyOf().also { it[19] = (it[19].toInt() xor 1).toByte() })
        assertEquals(listOf("date"), recorder.events)
        // A valid frame adds a sample and another date. The byte 1 at argument 6 is the odometer's
        // low byte, read as 0.01 km.
        device.onDataReceived(status)
        assertEquals(listOf("date", "sample false 0.01 false", "date"), recorder.events)
    }

    @Test
    fun statusBatteryAndVersionsParse() {
        val recorder = Recorder()
        val device = device(recorder)
        // Charging, odometer 123456 (low byte first, hundredths of a km), locked.
        device.onDataReceived(frame(0x03, 1, 0, 0, 0, 0, 0, 0x40, 0xE2, 0x01, 0x00, 1))
        // Arguments 6 to 9 give 0x40 + 0xE2·256 + 0x01·65536 = 123456 hundredths, printed as
        // 1234.56.
        assertTrue(recorder.events.toString(), "sample true 1234.56 true" in recorder.events)

        // In the battery frame, the serial bytes 0x45, 0x23, 0x01 are read low byte first as
        // 0x012345 = 74565.
        device.onDataReceived(frame(0x10, 80, 95, 1, 1, 2, 3, 4, 10, 3, 0x45, 0x23, 0x01, 0x00))
        with(recorder.battery!!) {
            assertEquals(82, adjustedSoc)
            assertEquals("74565", serialNumber)
            assertEquals("1.2.3", swVersionFullString)
            assertEquals("2024/10/3", mfDateString)
            assertEquals("WC240A3****12345", modelCode)
            assertEquals(13.68f, capacityWh, 0.001f)
        }

        // Version words are read low byte first, so 0x00,0x01 prints as 01.00 and 0x02,0x01 as
        // 01.02. The bank bytes 0xA, 0xB and 0 print as A, B and 0. The timestamp bytes
        // 0x80,0x51,0x01,0x00 make 0x015180 = 86400.
        device.onDataReceived(frame(0x13, 0x00, 0x01, 0x02, 0x01, 0x03, 0x00, 0xA, 0xB, 0, 2, 0x80, 0x51, 0x01, 0x00))
        with(recorder.versions!!) {
            assertEquals("01.00/A", hmiVersionText)
            assertEquals("01.02/B", motorVersionText)
            assertEquals("00.03/0", bleVersionText)
            assertEquals(2, lastUpdateResultCode)
            assertEquals(86400L, lastUpdateResultTimestamp)
        }
        // The parsed versions are also kept on the device, equal to what the handler received.
        assertEquals(recorder.versions, device.firmwareVersions)
    }

    @Test
    fun normalAndMaintenanceConnectWithTheirAuthForms() {
        val phone = Phone()
        phone.launch()
        val koin = GlobalContext.get()
        val repository = koin.get<DeviceRepository>()
        val device = koin.get<SelrovikDevice>()
        // The connect use case runs against this stored row, built from the sample HMI's BLE uuid
        // and password.
        koin.get<HmiDao>().insert(Device(BackendStub.SAMPLE_HMI.serialNumber).apply {
            uuid = BackendStub.SAMPLE_HMI.bleUuid
            rawId = BackendStub.SAMPLE_HMI.blePassword
        })
        // Clears earlier writes, sets the mode, runs the use case and idles a second. It then
        // asserts the chair authenticated and the device is enabled, and returns the first write,
        // which is the auth frame.
        fun connect(mode: AuthenticationMode): ChairStub.Written {
            phone.chair.received.clear()
            runBlocking {
                repository.setAuthenticationMode(mode)
                koin.get<ConnectUseCase>()()
            }
            phone.idle(1000)
            assertTrue(phone.chair.authenticated)
            assertTrue(device.enabled)
            return phone.chair.received.first()
        }

        // NORMAL: the key 0x1A2B3C4D5E6F7081, low byte first, cut to 4 bytes, then 0 0 0 0 0x20.
        val normal = connect(AuthenticationMode.NORMAL)
        assertEquals(ChairStub.SET_SELROVIK, normal.characteristic)
        assertArrayEquals(frame(0x0F, 0x81, 0x70, 0x6F, 0x5E, 0, 0, 0, 0, 0x20), normal.bytes)
        // A shorter key is zero-filled to 4 bytes.
        device.sendAuthKey(bytes(1, 2))
        phone.idle()
        assertArrayEquals(frame(0x0F, 1, 2, 0, 0, 0, 0, 0, 0, 0x20), phone.chair.received.last().bytes)

        // Each mode is tried on a fresh connection, so the device disconnects first.
        device.requestDisconnect()
        phone.idle()
        // MAINTENANCE: the boot-up form, whatever the key.
        val bootUp = connect(AuthenticationMode.MAINTENANCE)
        assertArrayEquals(frame(0x0F, 0, 0, 0, 0, 0, 0, 0, 0, 0x20, 0, 0, 0xAA), bootUp.bytes)

        // The key given to connect is sent, not the one in the saved data given with it.
        device.requestDisconnect()
        phone.idle()
        phone.chair.received.clear()
        // The snapshot of Device("SH0") is passed with the chair's key. The write equals the
        // NORMAL frame, so the key argument is what gets sent.
        device.connect(BackendStub.SAMPLE_HMI.bleUuid, phone.chair.authKey, Device("SH0").toSnapshot())
        phone.idle(1000)
        assertArrayEquals(normal.bytes, phone.chair.received.first().bytes)
    }

    @Test
    fun trialConnectsOfflineAndReplaysTheSampleDevice() {
        val phone = Phone()
        phone.launch()
        val koin = GlobalContext.get()
        runBlocking {
            koin.get<DeviceRepository>().setAutoConnect(true)
            koin.get<ConnectUseCase>()()
        }
        phone.idle()
        val ble = koin.get<BleManager>()
        assertTrue(ble.isOfflineMode())
        assertEquals(BleManager.ConnectionPhase.CONNECTED, ble.phase)

        val recorder = Recorder()
        val device = koin.get<SelrovikDevice>()
        device.setStatusListener(recorder)
        device.requestStatus()
        assertTrue(recorder.events.toString(), recorder.events[0].matches(Regex("sample false [0-9.]+ false")))
        assertEquals(51, recorder.battery!!.adjustedSoc)
        assertFalse(phone.chair.connected)
        assertTrue(phone.chair.received.isEmpty())
    }
}
