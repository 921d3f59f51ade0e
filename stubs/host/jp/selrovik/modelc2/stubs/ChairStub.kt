/*
 * A stand-in for the wheelchair, which is a device and can't be had here. It puts itself in range
 * through Robolectric's Bluetooth shadows (a scan result advertising the service uuid; a GATT
 * service with one notify and two writable characteristics) and answers the packet protocol of
 * app.logging.SelrovikDevice and SelrovikController from its own state: auth, status, lock,
 * battery, versions, MC serial, speed profile, the log read sequence and firmware reception.
 * The app's BleManager talks to it over android.bluetooth. Every field may be changed by a test;
 * the chair's next answer shows it.
 */
package jp.selrovik.modelc2.stubs

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattCharacteristic.PERMISSION_WRITE
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.nio.ByteBuffer
import java.util.UUID
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowBluetoothGatt
import org.robolectric.shadows.ShadowBluetoothLeScanner

class ChairStub(
    /** The BLE password the backend gives this chair's HMI. */
    var blePassword: Long = BackendStub.SAMPLE_HMI.blePassword.toLong(),
    val address: String = "C2:00:00:00:00:01",
) {
    /** Battery frame fields, as Battery.unpack reads them (year from 2020; serial as a number). */
    data class Battery(
        val soc: Int = 80, val soh: Int = 95, val hwMajor: Int = 1,
        val swMajor: Int = 1, val swMinor: Int = 2, val swSubMinor: Int = 3,
        val year: Int = 4, val week: Int = 10, val day: Int = 3, val serial: Long = 74565,
    )

    /** A firmware segment received: header target and kind, its bytes, and whether its CRC held. */
    class Segment(val target: Int, val kind: Int, val crc: Int, val data: ByteArray) {
        var crcOk = false
    }

    /** A packet the app wrote, and the characteristic it went to (TO_SELROVIK or SET_SELROVIK). */
    class Written(val characteristic: UUID, val bytes: ByteArray) {
        val command: Int get() = bytes[0].toInt() and 0xFF
    }

    /** The key the app sends: the password's bytes low byte first (ArrayUtils.longsToBytes), first 4. */
    val authKey: ByteArray get() = ByteArray(4) { (blePassword shr (8 * it)).toByte() }
    /** Whether the maintenance (boot-up) auth form is accepted. */
    var acceptsBootUp = true
    var enabled = true
    var authenticated = false
        private set
    var charging = false
    /** Hundredths of a km: 123456 is 1234.56 km. */
    var odometer = 123456L
    var locked = false
    var battery = Battery()
    /** Versions as 0xMMmm ("01.00"); banks 0xA or 0xB. */
    var hmiVersion = 0x0100
    var mcVersion = 0x0100
    var bleVersion = 0x0100
    var hmiBank = 0xA
    var mcBank = 0xA
    var bleBank = 0
    var lastUpdateResult = 0
    /** Seconds since the epoch. */
    var lastUpdateTime = 0L
    /** The versions the chair runs after it takes new firmware for that part. */
    var nextHmiVersion = 0x0101
    var nextMcVersion = 0x0101
    /** Header target codes of the two parts. */
    var hmiTarget = 1
    var mcTarget = 2
    var mcSerial = "MC210000001"
    var profileMode = 2
    /** Profile number (1..5, 6 remote) to its ten setting bytes, as last sent. */
    val profiles = mutableMapOf<Int, ByteArray>()
    var logRecordType = 1
    var logFormatVersion = 1
    var logRecordSize = 20
    val logRecords: MutableList<ByteArray> = MutableList(3) { n -> ByteArray(20) { (n * 20 + it).toByte() } }
    var flashHealth = 100
    /** Packet indexes the chair leaves out of its next log chunks, one per chunk sent (a lossy link). */
    val lostLogPackets = mutableListOf<Int>()
    /** Segments of the firmware transfer under way or last finished. */
    val segments = mutableListOf<Segment>()
    /** While true the chair ignores every packet (to test the app's timeouts). */
    var mute = false
    val received = mutableListOf<Written>()
    /** Frames the chair notified, in order. */
    val sent = mutableListOf<ByteArray>()

    val connected: Boolean get() = gatt != null

    private val main = Handler(Looper.getMainLooper())
    private var service: UUID? = null
    private var gatt: BluetoothGatt? = null
    private var appCallback: BluetoothGattCallback? = null
    private var notifyChar: BluetoothGattCharacteristic? = null
    private var logChunk = 0
    private var segment: Segment? = null
    private val window = sortedSetOf<Int>()

    /** Switches Bluetooth on and puts the chair in range, advertising [serviceUuid]. */
    @Suppress("DEPRECATION")
    fun attach(context: Context, serviceUuid: String = BackendStub.SAMPLE_HMI.bleUuid) {
        val uuid = UUID.fromString(serviceUuid)
        service = uuid
        val adapter = context.applicationContext.getSystemService(BluetoothManager::class.java)!!.adapter
        adapter.enable()
        val device = adapter.getRemoteDevice(address)
        Shadow.extract<ShadowBluetoothDevice>(device).setGattConnectionInterceptor { onGatt(it) }
        // Flags, then the complete list of 128-bit service uuids (type 7), low byte first.
        val id = ByteBuffer.allocate(16).putLong(uuid.mostSignificantBits).putLong(uuid.leastSignificantBits).array()
        val advert = byteArrayOf(2, 1, 6, 17, 7) + id.reversedArray()
        Shadow.extract<ShadowBluetoothLeScanner>(adapter.bluetoothLeScanner)
            .addScanResult(ScanResult(device, ScanRecord.parseFromBytes(advert), -50, 0L))
    }

    /** Drops the link as a restarting chair does; the app must connect and authenticate again. */
    fun disconnect() {
        val g = gatt ?: return
        endSession()
        Shadow.extract<ShadowBluetoothGatt>(g).notifyDisconnection(address)
    }

    private fun endSession() {
        gatt = null
        appCallback = null
        notifyChar = null
        authenticated = false
        segment = null
        logChunk = 0
    }

    /** A new GATT from the app's connectGatt: offer the service, then accept the connection. */
    private fun onGatt(g: BluetoothGatt) {
        val shadow = Shadow.extract<ShadowBluetoothGatt>(g)
        val svc = BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        val notify = BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0)
        notify.addDescriptor(BluetoothGattDescriptor(CCCD, PERMISSION_WRITE))
        svc.addCharacteristic(notify)
        for (uuid in listOf(TO_SELROVIK, SET_SELROVIK)) {
            svc.addCharacteristic(BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_WRITE, PERMISSION_WRITE))
        }
        shadow.addDiscoverableService(svc)
        shadow.allowCharacteristicNotification(notify)
        endSession()
        val app = shadow.gattCallback
        shadow.setGattCallback(Link(app))
        gatt = g
        appCallback = app
        notifyChar = notify
        main.post { if (gatt === g) shadow.notifyConnection(address) }
    }

    /** Passes every GATT event on to the app, and takes each written packet. */
    private inner class Link(private val app: BluetoothGattCallback) : BluetoothGattCallback() {
        override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED && g === gatt) endSession()
            app.onConnectionStateChange(g, status, newState)
        }

        override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = app.onServicesDiscovered(g, status)

        override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) =
            app.onDescriptorWrite(g, d, status)

        override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
            @Suppress("DEPRECATION")
            val bytes = c.value.copyOf()
            received += Written(c.uuid, bytes)
            app.onCharacteristicWrite(g, c, status)
            main.post { if (g === gatt) onFrame(bytes) }
        }
    }

    private fun onFrame(f: ByteArray) {
        if (mute || f.size < 3 || f.last() != checksum(f, f.size - 1)) return
        val cmd = f[0].toInt() and 0xFF
        val a = f.copyOfRange(1, f.size - 1)
        if (cmd == AUTH) return auth(a)
        if (!authenticated) return
        when (cmd) {
            STATUS -> send(STATUS, bytes(if (charging) 1 else 0, 0, 0, 0, 0, 0) + le(odometer, 4) + bytes(lockByte()))
            LOCK -> {
                locked = a[0] == 1.toByte()
                send(LOCK, bytes(lockByte()))
            }
            in 0x04..0x09 -> profiles[cmd - 3] = a.copyOf(10)
            PROFILE_MODE -> {
                if (f.size > 4) profileMode = u16(a, 2)
                send(PROFILE_MODE, bytes(0, 0) + le(profileMode.toLong(), 2))
            }
            BATTERY -> with(battery) {
                send(BATTERY, bytes(soc, soh, hwMajor, swMajor, swMinor, swSubMinor, year, week, day) + le(serial, 4))
            }
            VERSIONS -> send(
                VERSIONS,
                le(hmiVersion.toLong(), 2) + le(mcVersion.toLong(), 2) + le(bleVersion.toLong(), 2) +
                    bytes(hmiBank, mcBank, bleBank, lastUpdateResult) + le(lastUpdateTime, 4),
            )
            MC_SERIAL -> send(MC_SERIAL, mcSerial.toByteArray(Charsets.US_ASCII))
            LOG_REQUEST -> readLog(a[0].toInt() and 0xFF, a[2].toInt() and 0xFF)
            FW_TRANSFER_START -> {
                segments.clear()
                send(FW_TRANSFER_START, bytes(0, 0))
            }
            FW_SEGMENT_HEADER -> {
                segment = Segment(a[0].toInt() and 0xFF, a[1].toInt() and 0xFF, u16(a, 7), ByteArray(u16(a, 2) or (u16(a, 4) shl 16)))
                send(FW_SEGMENT_HEADER, bytes(0, 0))
            }
            FW_CHUNK_START -> window.clear()
            FW_PACKET -> segment?.let { s ->
                val index = u16(a, 0)
                for (k in 0 until 16) if (index * 16 + k < s.data.size) s.data[index * 16 + k] = a[2 + k]
                window += index
            }
            FW_CHUNK_END -> {
                val next = if (window.isEmpty()) 0 else window.last() + 1
                send(FW_CHUNK_END, le(next.toLong(), 2) + bytes(if (window.size == 16) 1 else 0))
            }
            FW_SEGMENT_END -> segment?.let { s ->
                s.crcOk = BackendStub.crc16(s.data) == s.crc
                segments += s
                segment = null
            }
            FW_TRANSFER_END -> finishFirmware()
        }
    }

    private fun auth(a: ByteArray) {
        authenticated = if (a.copyOf(12).contentEquals(BOOT_UP)) acceptsBootUp else a.copyOf(4).contentEquals(authKey)
        send(AUTH, bytes(if (authenticated && enabled) 1 else 0))
    }

    /** Block 2 starts at the first chunk, 1 moves to the next, 0xFF sends the same chunk again. */
    private fun readLog(block: Int, maxPackets: Int) {
        val perRecord = (logRecordSize + 16) / 17
        val chunks = logRecords.chunked(maxOf(1, maxPackets / perRecord))
        when (block) {
            2 -> logChunk = 0
            1 -> logChunk++
        }
        val records = chunks.getOrNull(logChunk) ?: return send(LOG_FLASH_INFO, le(flashHealth.toLong(), 4))
        val packets = records.flatMap { it.copyOf(logRecordSize).copyOf(perRecord * 17).asList() }.chunked(17)
        val lost = lostLogPackets.removeFirstOrNull()
        packets.forEachIndexed { i, p -> if (i != lost) send(LOG_RECORD, bytes(i) + p.toByteArray()) }
        send(LOG_END_CHUNK, bytes(packets.size, records.size, logRecordType, logFormatVersion, logRecordSize))
    }

    /** Takes the parts whose segments all arrived whole, records the result and restarts. */
    private fun finishFirmware() {
        val whole = segments.filter { it.crcOk }
        if (whole.any { it.target == hmiTarget }) {
            hmiBank = if (hmiBank == 0xA) 0xB else 0xA
            hmiVersion = nextHmiVersion
        }
        if (whole.any { it.target == mcTarget }) {
            mcBank = if (mcBank == 0xA) 0xB else 0xA
            mcVersion = nextMcVersion
        }
        lastUpdateResult = if (segments.isNotEmpty() && whole.size == segments.size) 0 else 1
        lastUpdateTime = System.currentTimeMillis() / 1000
        main.post { disconnect() }
    }

    /** Notifies one 20-byte frame: command, arguments padded with zeros, XOR checksum. */
    private fun send(cmd: Int, args: ByteArray) {
        val g = gatt ?: return
        val f = ByteArray(FRAME)
        f[0] = cmd.toByte()
        args.copyInto(f, 1, 0, minOf(args.size, FRAME - 2))
        f[FRAME - 1] = checksum(f, FRAME - 1)
        sent += f
        appCallback?.onCharacteristicChanged(g, notifyChar ?: return, f)
    }

    private fun lockByte() = if (locked) 1 else 0

    companion object {
        val NOTIFY: UUID = UUID.fromString("5a1e1001-7c3b-4d2e-9f10-3c6a8b2d4e01")
        val TO_SELROVIK: UUID = UUID.fromString("5a1e1002-7c3b-4d2e-9f10-3c6a8b2d4e01")
        val SET_SELROVIK: UUID = UUID.fromString("5a1e1003-7c3b-4d2e-9f10-3c6a8b2d4e01")
        private val CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
        private val BOOT_UP = bytes(0, 0, 0, 0, 0, 0, 0, 0, 32, 0, 0, 170)
        private const val FRAME = 20
        const val STATUS = 0x03
        const val PROFILE_MODE = 0x0A
        const val LOCK = 0x0C
        const val AUTH = 0x0F
        const val BATTERY = 0x10
        const val VERSIONS = 0x13
        const val MC_SERIAL = 0x18
        const val FW_TRANSFER_START = 0x40
        const val FW_TRANSFER_END = 0x41
        const val FW_SEGMENT_HEADER = 0x42
        const val FW_SEGMENT_END = 0x43
        const val FW_CHUNK_START = 0x44
        const val FW_CHUNK_END = 0x45
        const val FW_PACKET = 0x46
        const val LOG_REQUEST = 0x50
        const val LOG_FLASH_INFO = 0x50
        const val LOG_END_CHUNK = 0x51
        const val LOG_RECORD = 0x52

        /** XOR of the first [n] bytes, as Command.computeChecksum does over command and arguments. */
        fun checksum(f: ByteArray, n: Int): Byte = (0 until n).fold(0) { x, i -> x xor f[i].toInt() }.toByte()

        private fun bytes(vararg v: Int) = ByteArray(v.size) { v[it].toByte() }

        private fun le(value: Long, n: Int) = ByteArray(n) { (value shr (8 * it)).toByte() }

        private fun u16(a: ByteArray, at: Int) = (a[at].toInt() and 0xFF) or ((a[at + 1].toInt() and 0xFF) shl 8)
    }
}
