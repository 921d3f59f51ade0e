package app.selrovik.ble

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.BluetoothStatusCodes
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.ParcelUuid
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's BLE link to the chair, over android.bluetooth.
 *
 * connect(uuid) scans for the chair advertising the service uuid that the backend gave the HMI,
 * connects GATT, discovers that service and enables notifications (CCCD 0x2902) before reporting
 * CONNECTED. The protocol names no characteristic UUIDs, so they are picked by their properties:
 * frames are received from the service's first NOTIFY characteristic, and packets are written to its
 * writable (WRITE or WRITE_NO_RESPONSE) characteristics in the service's order, as WriteTarget says.
 *
 * openConnection(uuid) starts offline mode instead, for the trial device that has no chair: no radio
 * is used, the phase goes straight to CONNECTED and callers replay their cached values.
 *
 * All work happens on the main looper: scan and GATT callbacks are posted there, as are calls from
 * other threads, so listeners are always called on the main thread. Writes are queued with one in
 * flight at a time, as GATT requires.
 */
class BleManager(context: Context) {
    /**
     * The phase runs DISCONNECTED, CONNECTING, CONNECTED, and close returns any phase to
     * DISCONNECTED. Offline mode skips CONNECTING.
     */
    enum class ConnectionPhase { DISCONNECTED, CONNECTING, CONNECTED }

    /** Where a packet goes: ToSELROVIK (requests, data) to the first writable characteristic,
     * SetSELROVIK (settings) to the second, or to the first when the service has only one. */
    enum class WriteTarget { ToSELROVIK, SetSELROVIK }

    /**
     * Volatile so other threads can read it; it is only written on the main looper.
     */
    @Volatile
    var phase = ConnectionPhase.DISCONNECTED
        private set

    /**
     * retriesLeft is decremented in place on each failed write, so a packet is tried at most
     * retryCount + 1 times; a negative count means one try.
     */
    private class Packet(val bytes: ByteArray, val target: WriteTarget, var retriesLeft: Int)

    /**
     * The application context, since this manager is a single instance that outlives any screen.
     */
    private val context = context.applicationContext
    private val main = Handler(Looper.getMainLooper())
    private val listeners = CopyOnWriteArrayList<BleEventListener>()

    /**
     * Volatile because isOfflineMode may be called from any thread.
     */
    @Volatile
    private var offline = false
    private var serviceUuid: UUID? = null
    private var scanner: BluetoothLeScanner? = null
    private var gatt: BluetoothGatt? = null
    private var notifyUuid: UUID? = null
    private var writeChars: List<BluetoothGattCharacteristic> = emptyList()
    private val queue = ArrayDeque<Packet>()
    private var inFlight: Packet? = null
    /**
     * This fails only if the scan is still running; stopScan also removes this callback.
     */
    private val scanTimeout = Runnable { if (scanner != null) fail(ErrorCode.DEVICE_NOT_FOUND) }

    fun addListener(listener: BleEventListener) {
        listeners += listener
    }

    fun isOfflineMode(): Boolean = offline

    /** Scans for [uuid] and connects to the chair; ignored while a connection is open or opening. */
    fun connect(uuid: String) = onMain {
        // Repeated connect calls are ignored until the session is closed.
        if (phase != ConnectionPhase.DISCONNECTED) return@onMain
        setPhase(ConnectionPhase.CONNECTING)
        try {
            // A malformed uuid throws IllegalArgumentException here, which is reported as
            // SCAN_FAILED below.
            val service = UUID.fromString(uuid)
            // A missing adapter, Bluetooth turned off and no LE scanner all end as
            // BLUETOOTH_UNAVAILABLE.
            val scanner = context.getSystemService(BluetoothManager::class.java)?.adapter
                ?.takeIf { it.isEnabled }?.bluetoothLeScanner
                ?: return@onMain fail(ErrorCode.BLUETOOTH_UNAVAILABLE)
            serviceUuid = service
            this.scanner = scanner
            // The timeout is posted before startScan, so if startScan throws, close's stopScan
            // still removes it.
            main.postDelayed(scanTimeout, SCAN_TIMEOUT_MS)
            scanner.startScan(
                listOf(ScanFilter.Builder().setServiceUuid(ParcelUuid(service)).build()),
                ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(),
                scanCallback,
            )
        } catch (e: IllegalArgumentException) {
            fail(ErrorCode.SCAN_FAILED)
        } catch (e: SecurityException) {
            // Thrown when the app lacks the Bluetooth permission.
            fail(ErrorCode.BLUETOOTH_UNAVAILABLE)
        }
    }

    /** Starts offline mode; [uuid] (the trial device's) is not scanned for. */
    fun openConnection(@Suppress("UNUSED_PARAMETER") uuid: String) = onMain {
        if (phase != ConnectionPhase.DISCONNECTED) return@onMain
        // Set before setPhase so that listeners reacting to CONNECTED already see isOfflineMode()
        // return true.
        offline = true
        setPhase(ConnectionPhase.CONNECTED)
        listeners.forEach { it.onConnected() }
    }

    /** Ends the scan, connection or offline session; listeners hear DISCONNECTED if one was on. */
    fun disconnect() = onMain { close() }

    /** Drops whatever session there is, as disconnect does, so that a new connect starts afresh. */
    fun reset() = disconnect()

    /** Queues [bytes] for the characteristic [to] names, trying again up to [retryCount] times. */
    fun write(bytes: ByteArray, to: WriteTarget, retryCount: Int) = onMain {
        // Packets are rejected, not queued, while not connected. Offline mode has no gatt, so
        // every write there reports NOT_CONNECTED.
        if (phase != ConnectionPhase.CONNECTED || gatt == null) return@onMain notifyError(ErrorCode.NOT_CONNECTED)
        // Copied so that later changes to the caller's array do not alter the queued packet.
        queue.addLast(Packet(bytes.copyOf(), to, retryCount))
        drain()
    }

    private fun onMain(block: () -> Unit) {
        // On the main thread the block runs at once, so its changes are visible before the call
        // returns; from other threads it is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) block() else main.post(block)
    }

    private fun setPhase(next: ConnectionPhase) {
        phase = next
        listeners.forEach { it.onStatusChanged(next) }
    }

    private fun notifyError(code: ErrorCode) = listeners.forEach { it.onError(code) }

    /**
     * The error is reported before close, so listeners hear onError before onDisconnected.
     */
    private fun fail(code: ErrorCode) {
        notifyError(code)
        close()
    }

    private fun stopScan() {
        main.removeCallbacks(scanTimeout)
        // Any exception from stopScan is swallowed so that close always finishes.
        scanner?.let { runCatching { it.stopScan(scanCallback) } }
        scanner = null
    }

    private fun close() {
        stopScan()
        gatt?.let {
            // Cleared before disconnect, so callbacks for this gatt fail the identity check in
            // on() and are dropped.
            gatt = null
            it.disconnect()
            it.close()
        }
        writeChars = emptyList()
        queue.clear()
        inFlight = null
        offline = false
        // Only a real change is reported, so closing twice notifies once.
        if (phase != ConnectionPhase.DISCONNECTED) {
            setPhase(ConnectionPhase.DISCONNECTED)
            listeners.forEach { it.onDisconnected() }
        }
    }

    private fun onFound(device: BluetoothDevice) {
        if (scanner == null) return // a later result of a scan already stopped
        // Stopping the scan first turns later scan results into no-ops through the check above.
        stopScan()
        // autoConnect is false, so this connects directly now instead of waiting for the device to
        // appear.
        gatt = device.connectGatt(context, false, gattCallback) ?: return fail(ErrorCode.CONNECTION_FAILED)
    }

    private fun onServices(g: BluetoothGatt, status: Int) {
        val service = serviceUuid?.let { g.getService(it) }
        // A failed discovery and a chair without the service both end as SERVICE_NOT_FOUND.
        if (status != BluetoothGatt.GATT_SUCCESS || service == null) return fail(ErrorCode.SERVICE_NOT_FOUND)
        val notify = service.characteristics.firstOrNull { it.properties and PROPERTY_NOTIFY != 0 }
        val cccd = notify?.getDescriptor(CCCD)
        writeChars = service.characteristics.filter { it.properties and (PROPERTY_WRITE or PROPERTY_WRITE_NO_RESPONSE) != 0 }
        // All three must exist; otherwise the session closes before any packet is written.
        if (notify == null || cccd == null || writeChars.isEmpty()) return fail(ErrorCode.CHARACTERISTIC_NOT_FOUND)
        notifyUuid = notify.uuid
        val value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
        // && keeps the descriptor write from running when enabling notification locally fails.
        // True only means the write started; CONNECTED waits for onDescriptorWrite.
        val written = g.setCharacteristicNotification(notify, true) &&
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From API 33 the call returns a status code instead of a boolean.
                g.writeDescriptor(cccd, value) == BluetoothStatusCodes.SUCCESS
            } else {
                @Suppress("DEPRECATION")
                cccd.setValue(value) && g.writeDescriptor(cccd)
            }
        if (!written) fail(ErrorCode.NOTIFICATION_FAILED)
    }

    private fun drain() {
        // Nothing is sent without a gatt; queued packets wait for the next drain.
        val g = gatt ?: return
        // Only one write is in flight at a time; onWritten calls drain again when it completes.
        if (inFlight != null) return
        val packet = queue.removeFirstOrNull() ?: return
        inFlight = packet
        // The ordinal picks the characteristic: ToSELROVIK 0, SetSELROVIK 1. With one writable
        // characteristic, both targets use it.
        val char = writeChars.getOrElse(packet.target.ordinal) { writeChars.first() }
        val started = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            g.writeCharacteristic(char, packet.bytes, char.writeType) == BluetoothStatusCodes.SUCCESS
        } else {
            @Suppress("DEPRECATION")
            char.setValue(packet.bytes) && g.writeCharacteristic(char)
        }
        // A write that never started gets no callback, so its failure is posted instead; posting
        // avoids recursing into drain on retries. The identity check skips it if the session
        // closed meanwhile.
        if (!started) main.post { if (inFlight === packet) onWritten(false) }
    }

    private fun onWritten(ok: Boolean) {
        val packet = inFlight ?: return
        inFlight = null
        if (!ok) {
            // This is a post-decrement, so retriesLeft 2 allows two more tries and 0 none. A
            // retried packet goes back to the front, keeping the order of writes.
            if (packet.retriesLeft-- > 0) queue.addFirst(packet) else notifyError(ErrorCode.WRITE_FAILED)
        }
        // Runs after a success or a final failure alike, so one failed packet does not stall the
        // queue.
        drain()
    }

    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            val device = result.device
            // Several results may arrive before the scan stops; onFound acts only on the first.
            main.post { onFound(device) }
        }

        override fun onScanFailed(errorCode: Int) {
            // Ignored if the scan already ended by a result, the timeout or close.
            main.post { if (scanner != null) fail(ErrorCode.SCAN_FAILED) }
        }
    }

    private val gattCallback = object : BluetoothGattCallback() {
        /** Runs [block] on the main looper if [g] is still the current connection. */
        private fun on(g: BluetoothGatt, block: () -> Unit) {
            // Callbacks from a closed or replaced gatt are dropped by this identity check.
            main.post { if (g === gatt) block() }
        }

        override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) = on(g) {
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                // false means the discovery request did not start, so no callback will come.
                if (!g.discoverServices()) fail(ErrorCode.SERVICE_NOT_FOUND)
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                // A drop after CONNECTED only reports onDisconnected; an earlier drop also reports
                // CONNECTION_FAILED.
                if (phase != ConnectionPhase.CONNECTED) notifyError(ErrorCode.CONNECTION_FAILED)
                close()
            }
        }

        override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = on(g) { onServices(g, status) }

        override fun onDescriptorWrite(g: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) = on(g) {
            // Only the CCCD write made while CONNECTING completes the connection; other descriptor
            // writes are ignored.
            if (descriptor.uuid != CCCD || phase != ConnectionPhase.CONNECTING) return@on
            if (status != BluetoothGatt.GATT_SUCCESS) return@on fail(ErrorCode.NOTIFICATION_FAILED)
            setPhase(ConnectionPhase.CONNECTED)
            listeners.forEach { it.onConnected() }
            drain()
        }

        override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) =
            on(g) { onWritten(status == BluetoothGatt.GATT_SUCCESS) }

        override fun onCharacteristicChanged(g: BluetoothGatt, c: BluetoothGattCharacteristic, value: ByteArray) {
            // Copied before posting, so listeners get the bytes as they were when the callback
            // ran.
            val data = value.copyOf()
            // Only frames from the chosen NOTIFY characteristic reach listeners.
            on(g) { if (c.uuid == notifyUuid) listeners.forEach { it.onDataReceived(data) } }
        }

        /** Before API 33 the value comes only on the characteristic. */
        @Suppress("OVERRIDE_DEPRECATION")
        override fun onCharacteristicChanged(g: BluetoothGatt, c: BluetoothGattCharacteristic) {
            @Suppress("DEPRECATION")
            onCharacteristicChanged(g, c, c.value ?: return)
        }
    }

    private companion object {
        /** Client Characteristic Configuration descriptor, 0x2902. */
        val CCCD: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
        /**
         * Ten seconds of scanning before DEVICE_NOT_FOUND.
         */
        const val SCAN_TIMEOUT_MS = 10_000L
    }
}
