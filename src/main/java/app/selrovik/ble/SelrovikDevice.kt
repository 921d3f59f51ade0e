/*
 * Wraps a BleManager and registers itself for its events when built. Each event is forwarded to
 * eventListener, and phase changes also go to statusListener and phaseListener. It connects by a
 * remembered uuid. Command frames a message as one command byte, arguments zero-padded to a fixed
 * length, and an XOR checksum byte.
 */
package app.selrovik.ble

import numeric.SettingValue

open class SelrovikDevice(val bleManager: BleManager) :
    BleEventListener {
    var uuid: String? = null

    private var phaseListener: StatusReceiver? = null

    private var statusListener: StatusObserver? = null

    open val eventListener: DeviceEventListener?
        get() {
            throw NullPointerException()
        }

    init {
        bleManager.addListener(this)
    }

    override fun onStatusChanged(status: BleManager.ConnectionPhase) {
        super.onStatusChanged(status)
        statusListener?.onStatusChanged(status)
        eventListener?.onStatusChanged(status)
        phaseListener?.onStatusChanged(status)
    }

    override fun onDisconnected() {
        super.onDisconnected()
        eventListener?.onDisconnected()
    }

    override fun onError(code: ErrorCode) {
        eventListener?.onError(code)
    }

    override fun onDataReceived(data: ByteArray) {
        super.onDataReceived(data)
        eventListener?.onDataReceived(data)
    }

    override fun onConnected() {
        super.onConnected()
        eventListener?.onConnected()
    }

    fun setPhaseListener(listener: StatusReceiver) {
        phaseListener = listener
    }

    /**
     * Stores the uuid and resets the manager before connecting; reconnect later reuses the uuid
     * without a reset.
     */
    fun setUuidAndConnect(uuidString: String) {
        uuid = uuidString
        bleManager.reset()
        bleManager.connect(uuid!!)
    }

    fun requestDisconnect() {
        bleManager.disconnect()
    }

    /**
     * Does nothing until setUuidAndConnect or connect has stored a non-blank uuid.
     */
    fun reconnect() {
        if (uuid.isNullOrBlank()) return
        bleManager.connect(uuid!!)
    }

    fun clearPhaseListener() {
        phaseListener = null
    }

    /**
     * Like setUuidAndConnect, but opens the link through openConnection.
     */
    fun connect(uuidString: String) {
        uuid = uuidString
        bleManager.reset()
        bleManager.openConnection(uuidString)
    }

    /**
     * expectedLength is the whole frame length, command byte and checksum included, so arguments
     * are padded to expectedLength - 2. For (0, 0) with 4, nothing is added.
     */
    class Command(
        val cmd: CommandType,
        arguments: ByteArray,
        private val expectedLength: Int,
    ) {
        var arguments: ByteArray = arguments
            private set

        var checksum: Byte
            private set

        /**
         * Padding after the checksum keeps it correct, since XOR with a zero byte changes nothing.
         */
        init {
            checksum = computeChecksum()
            padArguments()
        }

        /**
         * XOR of the command byte and every argument byte; command 0x03 with argument 0x05 gives
         * 0x06.
         */
        fun computeChecksum(): Byte {
            var value: Byte = 0
            listOf(cmd.raw, *arguments.toTypedArray()).forEach { value = (value.toInt() xor it.toInt()).toByte() }
            return value
        }

        /**
         * Parses a received frame: the first byte is the command, the last is the checksum, and
         * the rest are arguments. Since expectedLength is data.size, no padding is added, and the
         * received checksum replaces the computed one. data must not be empty.
         */
        constructor(data: ByteArray) : this(
            CommandType(data.first()),
            data.drop(1).dropLast(1).toByteArray(),
            data.size,
        ) {
            checksum = data.last()
        }

        /**
         * A data class, so a parsed CommandType(0x03) equals status.
         */
        data class CommandType(val raw: Byte) {
            companion object {
                val raw0F: CommandType
                    get() = RAW_0F
                val lock: CommandType
                    get() = LOCK
                val status: CommandType
                    get() = STATUS

                private val RAW_0F = CommandType(0x0F)
                private val LOCK = CommandType(0x0C)
                private val STATUS = CommandType(0x03)
            }
        }

        fun padArguments() {
            while (arguments.size < expectedLength - 2) {
                arguments += 0
            }
        }

        fun toBytes(): ByteArray = byteArrayOf(cmd.raw, *arguments, checksum)
    }

    /**
     * Speed, acceleration and deceleration for each of forward, reverse and turning, plus one
     * power value.
     */
    data class SpeedProfile(
        val forward: Parameters,
        val reverse: Parameters,
        val turn: Parameters,
        val power: SettingValue,
    ) {
        data class Parameters(val speed: SettingValue, val acceleration: SettingValue, val deceleration: SettingValue)
    }
}
