/*
 * Runs one BLE device session on top of the base device class. Commands are built as Command
 * packets and written through BleManager; in offline mode, cached status values are replayed to
 * the status listener instead. Incoming packets are checked, split by command type and cached
 * (status, lock, battery, serial, firmware versions), then passed to a delegate and to optional
 * per-topic listeners. A log upload runs as a small state machine. startSequence requests block 2,
 * record packets are buffered until an end-chunk packet, then block 1 is requested, and a
 * flash-information packet completes it. A 3-second timer resends a poll after each silence, up to
 * four retries.
 */
package app.logging

import android.os.Handler
import app.logging.model.LogConfiguration
import app.logging.model.LogDataAssembler
import app.logging.model.LogEndChunk
import app.logging.model.LogRecord
import app.util.ArrayUtils
import app.util.ByteUtils
import app.util.OdometerCodec
import app.util.Value
import app.util.Values
import app.selrovik.ble.BleManager
import app.selrovik.ble.BleManager.WriteTarget
import app.selrovik.ble.SelrovikController
import app.selrovik.ble.SelrovikDevice.Command
import app.selrovik.ble.SelrovikDevice.SpeedProfile
import app.selrovik.ble.SelrovikDevice.SpeedProfile.Parameters
import com.beust.klaxon.JsonObject
import com.beust.klaxon.Parser
import java.nio.charset.StandardCharsets
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

/**
 * Caches are written by incoming packets and by restoreSavedData; the getters below expose them
 * read-only.
 */
class SelrovikDevice(bleManager: BleManager) :
    app.selrovik.ble.SelrovikDevice(bleManager) {
    override val eventListener
        get() = delegate
    /**
     * Holds the last raw0F reply (true only when its first argument byte is 1); connectWithAuth
     * also sets it to true before any reply arrives.
     */
    val enabled
        get() = enabledFlag

    /**
     * Holds the first 11 characters of the last serial-number reply, or null when that reply was
     * shorter.
     */
    val serialNumber
        get() = _serialNumber
    /**
     * Comes either from a battery packet or from the CSV string in saved data.
     */
    val battery
        get() = _battery
    val firmwareVersions
        get() = _firmwareVersions
    /**
     * Set by connectWithAuth and connect after restoring saved data, so the key passed there wins
     * over a saved one.
     */
    val authKey
        get() = _authKey

    private var _serialNumber: String? = null
    private var _battery: Battery? = null
    private var _firmwareVersions: FirmwareVersions? = null
    private var _authKey: ByteArray? = null
    private var enabledFlag = false
    /**
     * Stays null until a status packet carries 0 or 1 in its first byte; other values leave the
     * previous value in place.
     */
    private var chargeFlag: Boolean? = null
    private var odometer: Odometer? = null
    private var lockFlag: Boolean? = null
    /**
     * These flags choose which delayed task onConnected posts; authOnConnect is checked first, so
     * at most one task is posted.
     */
    private var authOnConnect = false
    private var authOnReady = false
    private var delegate: LogListener? = null
    private var statusCallback: DataListener? = null
    private var countCallback: CountListener? = null
    private var serialNumberCallback: TextListener? = null
    private var logCallback: TransferCallbacks? = null
    private var connectionCallback: Lifecycle? = null
    private var fwVersionCallback: FirmwareVersionsHandler? = null

    var firmwareController: SelrovikController? = null
    /**
     * Kept after resetRecording, so completeTransfer can see values from an earlier transfer.
     */
    private var logFlashInformation: LogUpFlashInformation? = null
    private var logEndChunk: LogEndChunk? = null
    /**
     * Counts every retry in one upload; it is cleared only by startSequence and is passed into
     * LogConfiguration.
     */
    private var totalRetryCount = 0
    /**
     * Only the timer stored here may act when it fires; the identity check in startServerTimeout
     * ignores replaced timers.
     */
    private var serverTimeoutTimer: Timer? = null

    /**
     * Counts consecutive timeouts; any log packet resets it through resetTimeout.
     */
    private var failureCount = 0
    /**
     * Holds the record packets of the block being read; it is null between requests.
     */
    private var pendingRecordData: LogDataAssembler? = null
    private var receivedRecords: MutableList<LogRecord>? = null

    /** Time of the last received packet. */
    private var lastUpdateDate: Date? = null

    /**
     * Handler() binds to the Looper of the thread that constructs this device, so that thread must
     * have one.
     */
    private val delayHandler = Handler()
    private val sendDelaySec = 1000.0

    /**
     * Holds the integer read from the first four argument bytes of the flash-information packet.
     */
    data class LogUpFlashInformation(val flashHealth: Int)

    /**
     * restoreSavedData copies every field except indicatorID, so a null field clears the matching
     * cache.
     */
    data class SavingDataSet(
        val indicatorID: String? = null,
        val serviceUUID: String? = null,
        val key: Long? = null,
        val locked: Boolean? = null,
        val odo: Long? = null,
        val strPackedBattery: String? = null,
        val updatedAt: Date? = null
    )

    /**
     * Holds six profiles: indices 0 to 4 are profiles 1 to 5, and index 5 is the remote profile.
     */
    data class SpeedProfileChunk(private val chunk: Array<SpeedProfile>, val id: Int) {

        /**
         * Maps profile number n to index n - 1; for example, 3 reads chunk[2]. Numbers outside
         * 1..5 throw.
         */
        fun getProfile(number: Int): SpeedProfile {
            if (number !in 1..5) {
                throw IllegalArgumentException("Profile number must be in 0..5")
            }
            return chunk[number - 1]
        }

        /**
         * parse always builds six entries, so index 5 exists.
         */
        val remoteProfile: SpeedProfile
            get() = chunk[5]

        companion object {
            /**
             * Needs forward, reverse and turn objects, each with speed, acceleration and
             * deceleration integers, plus a top-level power; any missing key throws through !!.
             */
            private fun parseProfile(json: JsonObject): SpeedProfile {
                val forward = json.obj("forward")!!
                val reverse = json.obj("reverse")!!
                val turn = json.obj("turn")!!
                val forwardParameters = Parameters(
                    Values.fromInt(forward.int("speed")!!),
                    Values.fromInt(forward.int("acceleration")!!),
                    Values.fromInt(forward.int("deceleration")!!)
                )
                val reverseParameters = Parameters(
                    Values.fromInt(reverse.int("speed")!!),
                    Values.fromInt(reverse.int("acceleration")!!),
                    Values.fromInt(reverse.int("deceleration")!!)
                )
                val turnParameters = Parameters(
                    Values.fromInt(turn.int("speed")!!),
                    Values.fromInt(turn.int("acceleration")!!),
                    Values.fromInt(turn.int("deceleration")!!)
                )
                val power = Values.fromInt(json.int("power")!!)
                return SpeedProfile(forwardParameters, reverseParameters, turnParameters, power)
            }

            /**
             * Throws if the text is not a JSON object, if a key is missing, or if ProfileID has no
             * 0x-prefixed pair of hex digits.
             */
            fun parse(str: String): SpeedProfileChunk {
                val json = Parser().parse(StringBuilder(str)) as JsonObject
                val profileId = json.string("ProfileID")!!
                // Takes the two hex digits after "0x" and parses them. For example, "0x12" gives id
                // 18 and "0x1A" gives 26.
                val (hex) = Regex("0x([0-9A-Fa-f]{2})").find(profileId)!!.destructured
                val id = hex.toInt(16)
                print("speed profile ID $id")
                // This order, Speed1 to Speed5 then Remote, is what getProfile and remoteProfile
                // index into.
                val profiles = arrayOf(
                    parseProfile(json.obj("Speed1")!!),
                    parseProfile(json.obj("Speed2")!!),
                    parseProfile(json.obj("Speed3")!!),
                    parseProfile(json.obj("Speed4")!!),
                    parseProfile(json.obj("Speed5")!!),
                    parseProfile(json.obj("Remote")!!)
                )
                return SpeedProfileChunk(profiles, id)
            }
        }
    }

    /**
     * Each raw version packs major in the high byte and minor in the low byte. Side codes are
     * single values read from one byte each.
     */
    data class FirmwareVersions(
        val hmiControllerRaw: Int,
        val motorController24TRaw: Int,
        val bleRaw: Int,
        val hmiControllerSide: Int,
        val motorController24TSide: Int,
        val bleSide: Int,
        val lastUpdateResultCode: Int,
        val lastUpdateResultTimestamp: Long
    ) {

        /** 00.00 */
        val hmiRawText = "%02d.%02d".format(
            hmiControllerRaw shr 8,
            hmiControllerRaw.and(0xff)
        )
        /**
         * Splits the value the same way as hmiRawText; for example, raw 0x0203 (515) gives 2 and
         * 3, which print as "02.03".
         */
        val motorRawText = "%02d.%02d".format(
            motorController24TRaw shr 8,
            motorController24TRaw.and(0xff)
        )
        val bleRawText = "%02d.%02d".format(bleRaw shr 8, bleRaw.and(0xff))
        /**
         * Only 0xA and 0xB map to a letter; any other code gives null, which the version text
         * shows as "--".
         */
        val hmiSide: String? = when (hmiControllerSide) {
            0xA -> "A"
            0xB -> "B"
            else -> null
        }
        val motorSide: String? = when (motorController24TSide) {
            0xA -> "A"
            0xB -> "B"
            else -> null
        }
        /**
         * The BLE entry has no side letter, so its text always ends in "/0".
         */
        val zeroText = "0"

        /** 00.00/A */
        val hmiVersionText by lazy { hmiRawText + "/" + (hmiSide ?: "--") }
        val motorVersionText by lazy { motorRawText + "/" + (motorSide ?: "--") }
        val bleVersionText by lazy { bleRawText + "/" + zeroText }
        /**
         * The timestamp is in seconds and is multiplied by 1000 for Date. The text is formatted in
         * the default time zone; for example, 0 gives 1970-01-01 in UTC.
         */
        val updateDateText by lazy {
            SimpleDateFormat(
                "yyyy-MM-dd",
                Locale.JAPAN
            ).format(Date(lastUpdateResultTimestamp * 1000))
        }

        /** yyyy-MM-dd/0 */
        val updateSummaryText by lazy { updateDateText + "/" + lastUpdateResultCode }
    }

    /**
     * The raw value is in hundredths; for example, a raw value of 12345 gives 123.45.
     */
    data class Odometer(private val raw: Value) {
        fun getDistance(): Float {
            return raw.toFloat() / 100
        }
    }

    /**
     * When built from a packet, fields 0 to 8 are signed bytes converted to Int, so bytes above
     * 0x7F become negative. The serial is the decimal string of a 4-byte value.
     */
    data class Battery(
        val soc: Int,
        val soh: Int,
        val hwMajorVersion: Int,
        val swMajorVersion: Int,
        val swMinorVersion: Int,
        val swSubMinorVersion: Int,
        val manufacturedYear: Int,
        val manufacturedWeek: Int,
        val manufacturedDay: Int,
        val serialNumber: String
    ) {

        /** 変換された充電率 */
        val adjustedSoc: Int = when (LogLevel.fromValue(soc)) {
            // TYPE1 forces 100, TYPE2 adds 2 and TYPE3 adds 1; any other level shows soc
            // unchanged.
            LogLevel.TYPE1 -> 100
            LogLevel.TYPE2 -> soc + 2
            LogLevel.TYPE3 -> soc + 1
            else -> soc
        }

        /** soh */
        val sohDisplay: Int = soh

        /**
         * For example, 1, 2 and 3 give "1.2.3".
         */
        val swVersionFullString =
            listOf(swMajorVersion, swMinorVersion, swSubMinorVersion).joinToString(".")
        val hwVersionString = hwMajorVersion.toString()

        /**
         * The year is stored as an offset from 2020, and the week is not padded. For example, year
         * 4, week 12 and day 3 give "2024/12/3".
         */
        val mfDateString = listOf(manufacturedYear + 2020, manufacturedWeek, manufacturedDay).joinToString("/")

        /** WC2Y0241****12345 */
        val modelCode: String
            get() {
                // The week is written as two uppercase hex digits and the serial as five hex
                // digits; the year and day stay decimal. For example, year 4, week 18, day 1 and
                // serial "4660" give "WC24121****01234". A non-numeric serial throws when this
                // getter runs.
                val hexWeek = "%02X".format(manufacturedWeek)
                val hexSerialNumberSuffix = "%05X".format(serialNumber.toInt())
                return "WC2${manufacturedYear}${hexWeek}${manufacturedDay}****${hexSerialNumberSuffix}"
            }

        /** 残量を満充電時の電気量を100％として算出した[Wh] */
        val capacityWh = soc.div(100f).times(18f).times(soh.div(100f))

        /**
         * The field order matches unpack, so unpack(toCsv()) rebuilds the same values.
         */
        fun toCsv() = with(this) {
            "%d,%d,%d,%d,%d,%d,%d,%d,%d,%s".format(
                soc,
                soh,
                hwMajorVersion,
                swMajorVersion,
                swMinorVersion,
                swSubMinorVersion,
                manufacturedYear,
                manufacturedWeek,
                manufacturedDay,
                serialNumber
            )
        }

        companion object {
            /**
             * Returns null for null or empty input. Fewer than ten fields or a non-integer field
             * is caught, logged and gives null. Extra fields are ignored.
             */
            fun unpack(input: String?): Battery? {
                if (input.isNullOrEmpty()) return null
                try {
                    val fields = input.split(",")
                    return Battery(
                        fields[0].toInt(),
                        fields[1].toInt(),
                        fields[2].toInt(),
                        fields[3].toInt(),
                        fields[4].toInt(),
                        fields[5].toInt(),
                        fields[6].toInt(),
                        fields[7].toInt(),
                        fields[8].toInt(),
                        fields[9]
                    )
                } catch (e: Exception) {
                    println("Invalid Parse at Battery.unpack(),Input :$input")
                    return null
                }
            }
        }
    }

    /**
     * Sets authOnConnect without clearing authOnReady; onConnected checks authOnConnect first, so
     * the key is still sent. Saved data is applied before the key, so the argument key wins.
     */
    fun connectWithAuth(
        serviceUUID: String,
        authKey: ByteArray,
        savedData: SavingDataSet?
    ) {
        authOnConnect = true
        enabledFlag = true
        savedData?.let { restoreSavedData(it) }
        _authKey = authKey
        super.connect(serviceUUID)
    }

    /**
     * With authAfterConnect, onConnected posts DelayedAuthTask (fixed boot-up payload). Otherwise
     * it posts DelayedSendTask (the key). Both are posted 500 ms after the link is up.
     */
    fun connect(
        serviceUUID: String,
        authKey: ByteArray,
        savedData: SavingDataSet?,
        authAfterConnect: Boolean = false
    ) {
        if (authAfterConnect) {
            authOnConnect = false
            authOnReady = true
        } else {
            authOnConnect = true
            authOnReady = false
        }
        savedData?.let { restoreSavedData(it) }
        _authKey = authKey
        super.setUuidAndConnect(serviceUUID)
    }

    /**
     * Can also be called alone; it overwrites every cache it covers, including uuid and the key.
     */
    fun restoreSavedData(data: SavingDataSet) {
        data.indicatorID
        uuid = data.serviceUUID
        // The saved key is a single long, expanded back to bytes; connect sets its own key after
        // this.
        _authKey = if (data.key != null) ArrayUtils.longsToBytes(arrayOf(data.key)) else null
        lockFlag = data.locked
        // The saved long is decoded back into the raw odometer value, which Odometer divides by
        // 100.
        odometer = if (data.odo != null) Odometer(OdometerCodec.fromLong(data.odo)) else null
        _battery = Battery.unpack(data.strPackedBattery)
        lastUpdateDate = data.updatedAt
    }

    private fun releaseFirmwareController() {
        // Notify first, then stop the timer, then drop the reference, so the controller hears of
        // the lost connection before losing its timer.
        firmwareController?.notifyDisconnected()
        firmwareController?.cancelTimer()
        firmwareController = null
    }

    /**
     * Clears only the per-transfer state; totalRetryCount, logEndChunk and logFlashInformation
     * survive it.
     */
    private fun resetRecording() {
        stopServerTimeout()
        failureCount = 0
        pendingRecordData = null
        receivedRecords = null
    }

    /**
     * Called on every log packet: it restarts the 3-second window and forgets earlier consecutive
     * failures.
     */
    private fun resetTimeout() {
        failureCount = 0
        startServerTimeout()
    }

    /**
     * Stops any earlier timer first so only one is pending; each call creates a new Timer thread.
     * When it fires, it cancels itself and hands the work to delayHandler.
     */
    private fun startServerTimeout() {
        stopServerTimeout()
        val timer = Timer()
        serverTimeoutTimer = timer
        timer.schedule(object : TimerTask() {
            override fun run() {
                //timerに指定した時間を過ぎると呼び出されます
                timer.cancel()
                // The retry or abort runs on the Handler thread, where packets arrive, and only if
                // no packet has started a newer timer meanwhile.
                delayHandler.post { if (serverTimeoutTimer === timer) onServerTimeout() }
            }
        }, 3 * 1000L)
    }

    /**
     * Reports failure with onRecording(false) and ends the listener's transfer with onComplete and
     * no data.
     */
    private fun abortTransfer() {
        resetRecording()
        delegate?.onRecording(false)
        logCallback?.onComplete()
    }

    /**
     * onRecording(true) is sent even when records, end chunk or flash information is missing; in
     * that case the listener gets onComplete instead of onDataReady.
     */
    private fun completeTransfer() {
        delegate?.onRecording(true)
        val records = receivedRecords
        if (records != null && logEndChunk != null && logFlashInformation != null) {
            // The 255 and 30 are the same values sendNextReadPacket writes and onReadRequestSent
            // reports as progress.
            val configuration = LogConfiguration(logFlashInformation!!, logEndChunk!!, totalRetryCount, 255, 30)
            logCallback?.onDataReady(records, configuration)
        } else {
            logCallback?.onComplete()
        }
        // Runs after the callbacks, so the listener receives the list before this class drops its
        // reference.
        resetRecording()
    }

    private fun stopServerTimeout() {
        serverTimeoutTimer?.cancel()
        serverTimeoutTimer = null
    }

    /**
     * Each listener slot holds one listener; a set replaces the previous one and the matching
     * clear sets it to null.
     */
    fun setStatusListener(listener: DataListener) {
        statusCallback = listener
    }

    fun setSpeedListener(listener: CountListener) {
        countCallback = listener
    }

    fun setSerialListener(listener: TextListener) {
        serialNumberCallback = listener
    }

    fun setRecordListener(listener: TransferCallbacks) {
        logCallback = listener
    }

    fun setConnectionListener(listener: Lifecycle) {
        connectionCallback = listener
    }

    fun setFirmwareListener(listener: FirmwareVersionsHandler) {
        fwVersionCallback = listener
    }

    fun clearStatusListener() {
        statusCallback = null
    }

    fun clearSpeedListener() {
        countCallback = null
    }

    fun clearSerialListener() {
        serialNumberCallback = null
    }

    fun clearRecordListener() {
        logCallback = null
    }

    fun clearConnectionListener() {
        connectionCallback = null
    }

    fun clearFirmwareListener() {
        fwVersionCallback = null
    }

    /** In offline mode the cached values are handed to the status listener instead of being written. */
    fun sendPacket(packet: Command, to: WriteTarget, retryCount: Int = 2) {
        // In offline mode nothing is written for any command type; each request just replays the
        // cached status through sendPeriodicData.
        if (bleManager.isOfflineMode()) {
            sendPeriodicData()
            return
        }
        bleManager.write(packet.toBytes(), to, retryCount)
    }

    /**
     * Uses the lock command with argument 1; requestMCBPowerOff sends the same command with 0.
     */
    fun requestMCBReset() {

        var command = Command(
            Command.CommandType.lock,
            byteArrayOf(1),
            20
        )
        sendPacket(command, WriteTarget.SetSELROVIK)
    }

    /**
     * The reply is parsed by the battery branch of onPacketReceived.
     */
    fun requestBattery() {
        var command = Command(
            Command.CommandType.battery,
            byteArrayOf(),
            4
        )
        sendPacket(command, WriteTarget.ToSELROVIK)
    }


    fun requestVersion() {
        var command = Command(Command.CommandType.firmwareVersion, byteArrayOf(), 4)
        sendPacket(command, WriteTarget.ToSELROVIK)
    }

    fun requestSerialNumber() {
        var command = Command(Command.CommandType.mcSerialNumber, byteArrayOf(), 4)
        sendPacket(command, WriteTarget.ToSELROVIK)
    }

    /**
     * The two zero bytes mirror the first two bytes of sendProfileMode; the reply goes through the
     * profileMode branch.
     */
    fun requestAvailableSpeedProfile() {
        var command = Command(Command.CommandType.profileMode, byteArrayOf(0, 0), 4)
        sendPacket(command, WriteTarget.ToSELROVIK)
    }

    /**
     * Writes the block byte, 0xFF and 30, then starts the timeout. The timer starts even in
     * offline mode, where nothing is written.
     */
    private fun sendNextReadPacket(blockNumber: Int) {
        var command = Command(
            Command.CommandType.requestRecordData,
            byteArrayOf(blockNumber.toByte(), 0xFF.toByte(), 30),
            5
        )
        sendPacket(command, WriteTarget.ToSELROVIK)
        onReadRequestSent()
    }

    /**
     * Dropping the partial buffer makes a resent request start with a fresh assembler. Progress
     * reports the current consecutive failure count.
     */
    private fun onReadRequestSent() {
        startServerTimeout()
        pendingRecordData = null
        delegate?.onProgress(255, 30, failureCount)
        logCallback?.onProgress(255, 30, failureCount)
    }

    /**
     * Retries use block byte 0xFF rather than repeating the original block number.
     */
    private fun sendReadRecordPoll() {
        sendNextReadPacket(0xFF)
    }

    /**
     * Traced from a reset: timeouts at counts 0 to 3 each retry and raise the count, and the
     * timeout at count 4 aborts. That gives four retries.
     */
    private fun onServerTimeout() {
        if (failureCount > 3) {
            abortTransfer()
        } else {
            totalRetryCount++
            failureCount++
            sendReadRecordPoll()
        }
    }

    /**
     * Requests block 1; this is sent after each accepted end chunk.
     */
    private fun sendFinishPacket() {
        sendNextReadPacket(1)
    }

    fun requestStatus() {
        var command = Command(Command.CommandType.status, byteArrayOf(), 4)
        sendPacket(command, WriteTarget.ToSELROVIK)
    }

    /**
     * Writes ten bytes: forward, reverse and turn, each as speed, acceleration, deceleration, then
     * power. Each value is cut to a byte with toByte.
     */
    fun sendSpeedProfile(number: Int, profile: SpeedProfile) {
        val command = Command(
            Command.CommandType.profile(number),
            byteArrayOf(
                profile.forward.speed.toByte(),
                profile.forward.acceleration.toByte(),
                profile.forward.deceleration.toByte(),

                profile.reverse.speed.toByte(),
                profile.reverse.acceleration.toByte(),
                profile.reverse.deceleration.toByte(),

                profile.turn.speed.toByte(),
                profile.turn.acceleration.toByte(),
                profile.turn.deceleration.toByte(),

                profile.power.toByte()
            ),
            20
        )
        println("setProfile:" + ByteUtils.toHex(command.toBytes()))
        sendPacket(command, WriteTarget.SetSELROVIK)
    }

    /** 一括で出すときに使う */
    fun sendProfileChunk(chunk: SpeedProfileChunk) {
        // Sends profiles 1 to 5, then the remote profile as number 6, and the mode id last.
        for (n in 1..5) sendSpeedProfile(n, chunk.getProfile(n))
        sendSpeedProfile(6, chunk.remoteProfile)
        sendProfileMode(chunk.id)
    }

    /**
     * After two zero bytes, writes the converted id low byte first; for example, a converted value
     * of 0x0112 gives 00 00 12 01. The profileMode reply reads the mode from the same bytes 2..3.
     */
    fun sendProfileMode(id: Int) {
        val modeId = Values.fromRaw(id)
        val command = Command(
            Command.CommandType.profileMode,
            byteArrayOf(
                0x00,
                0x00,
                modeId.shr(0).and(255).toByte(),
                modeId.shr(8).and(255).toByte()
            ),
            20
        )

        println("serProfileMode:" + ByteUtils.toHex(command.toBytes()))
        sendPacket(command, WriteTarget.SetSELROVIK)
    }



    fun requestMCBPowerOff() {
        var command = Command(
            Command.CommandType.lock,
            byteArrayOf(0),
            20
        )
        sendPacket(command, WriteTarget.SetSELROVIK)
    }


    /**
     * A null key sends nothing. copyOf(4) keeps the first four bytes and zero-pads a shorter key.
     * The boot-up branch sends a fixed payload that does not use the key.
     */
    fun sendAuthKey(key: ByteArray?, bootUp: Boolean = false) {


        if (key == null) return
        val fixedKey = key.copyOf(4)

        val command =
            if (bootUp) {
                Command(Command.CommandType.raw0F,
                    ArrayUtils.intsToBytes(arrayOf(0, 0, 0, 0, 0, 0, 0, 0, 32, 0, 0, 170)), 20)

            } else {
                Command(Command.CommandType.raw0F,
                    fixedKey + ArrayUtils.intsToBytes(arrayOf(0, 0, 0, 0, 32)),
                    20)

            }





        sendPacket(command, WriteTarget.SetSELROVIK)
    }

    /**
     * Acts only when odometer, lock flag, battery and last update date are all cached. It reports
     * charging as false, then the level, then the date.
     */
    private fun sendPeriodicData() {
        val odo = odometer
        if (odo != null) {
            val distance: Float = odo.getDistance()
            val lock = lockFlag
            if (lock != null) {
                val bat = battery
                if (bat != null) {
                    val updatedAt = lastUpdateDate
                    if (updatedAt != null) {
                        statusCallback?.onSample(
                            charging = false,
                            distance = distance,
                            locked = lock
                        )
                        statusCallback?.onLevelChange(battery = bat)
                        statusCallback?.onDate(updatedAt)
                    }
                }
            }
        }
    }

    /**
     * Any first byte other than 1 gives false; the delegate receives the flag through onError.
     */
    private fun receiveEnableFlagUpdate(bs: ByteArray) {
        enabledFlag = bs[0] == 1.toByte()
        delegate?.onError(enabledFlag)
    }

    /**
     * The first argument byte sets charging (0 or 1). Bytes 6..9 hold the odometer value and byte
     * 10 the lock state, so at least 11 bytes are read.
     */
    private fun receiveStatus(arguments: ByteArray) {
        when (arguments[0]) {
            0.toByte() -> {
                chargeFlag = false
            }
            1.toByte() -> {
                chargeFlag = true
            }
        }
        odometer = Odometer(ByteUtils.readValue(arguments.sliceArray(6..9)))
        lockFlag = arguments[10] == 1.toByte()

        delegate?.onSensorData(
            charging = chargeFlag!!,
            odometer = odometer!!.getDistance(),
            locked = lockFlag!!
        )

        if (chargeFlag != null && odometer != null && lockFlag != null) statusCallback?.onSample(
            charging = chargeFlag!!, distance = odometer!!.getDistance(), locked = lockFlag!!,
        )
    }


    fun startSequence() {
        totalRetryCount = 0
        sendNextReadPacket(2)
    }

    /**
     * Stops any transfer and releases the firmware controller before the listeners hear of the
     * end. logCallback gets onComplete even when no upload was running.
     */
    override fun onDisconnected() {
        super.onDisconnected()
        resetRecording()
        releaseFirmwareController()
        logCallback?.onComplete()
        connectionCallback?.onStop()
    }

    /**
     * Packets with a bad checksum are dropped without touching the timer, so a lost log packet is
     * recovered by the timeout.
     */
    private fun onPacketReceived(receivedData: Command) {
        if (receivedData.checksum != receivedData.computeChecksum()) return
        // with lets the bare command names below refer to CommandType's members.
        with(Command.CommandType) {
            when {

                receivedData.cmd == raw0F -> {
                    receiveEnableFlagUpdate(receivedData.arguments)
                }

                receivedData.cmd == status -> {
                    receiveStatus(receivedData.arguments)
                }
                receivedData.cmd == lock -> {
                    // Only byte value 1 means locked.
                    lockFlag = receivedData.arguments[0] == 1.toByte()
                    delegate?.onStatus(lockFlag!!)
                    if (lockFlag != null) statusCallback?.onFlag(locked = lockFlag!!)
                }

                receivedData.cmd == battery -> {
                    val bytes = receivedData.arguments

                    // Needs at least 13 argument bytes; bytes 0..8 fill the fields and bytes 9..12
                    // give the serial.
                    val batState = Battery(
                        bytes[0].toInt(), bytes[1].toInt(), bytes[2].toInt(), bytes[3].toInt(),
                        bytes[4].toInt(), bytes[5].toInt(), bytes[6].toInt(), bytes[7].toInt(),
                        bytes[8].toInt(), ByteUtils.readValue(bytes.sliceArray(9..12)).toInt().toString()
                    )
                    _battery = batState

                    delegate?.onLevel(battery = batState)
                    _battery?.let { statusCallback?.onLevelChange(it) }
                }


                receivedData.cmd == profileMode -> {
                    // Reads bytes 2..3 as an unsigned 16-bit mode, the positions sendProfileMode
                    // writes.
                    val mode: Int = ByteUtils.readUShort(receivedData.arguments.sliceArray(2..3))
                    delegate?.onProfileMode(mode)
                    countCallback?.onCount(mode)
                }

                receivedData.cmd == mcSerialNumber -> {
                    // A text shorter than 11 characters clears the cached serial and skips the
                    // callback.
                    val text = String(receivedData.arguments, StandardCharsets.UTF_8)
                    _serialNumber = if (text.length >= 11) text.take(11) else null
                    _serialNumber?.let { serialNumberCallback?.onText(it) }
                }

                receivedData.cmd == firmwareVersion -> {
                    val bytes = receivedData.arguments
                    // Layout: bytes 0..1 HMI, 2..3 motor, 4..5 BLE, 6..8 side codes, 9 result
                    // code, 10..13 timestamp in seconds, so at least 14 bytes.
                    val versions = with(ByteUtils) {
                        FirmwareVersions(
                            readUShort(bytes.sliceArray(0..1)),
                            readUShort(bytes.sliceArray(2..3)),
                            readUShort(bytes.sliceArray(4..5)),
                            bytes[6].toInt(),
                            bytes[7].toInt(),
                            bytes[8].toInt(),
                            bytes[9].toInt(),
                            readValue(bytes.sliceArray(10..13)).toLong()
                        )
                    }
                    _firmwareVersions = versions
                    delegate?.onFirmwareVersions(versions)
                    firmwareVersions?.let { fwVersionCallback?.handle(it) }
                }
                // Firmware-update packets reach the controller only while one is set; otherwise
                // they are ignored.
                receivedData.cmd == firmwareTransStart -> {
                    firmwareController?.startSegment()
                }

                receivedData.cmd == firmwareBinStart -> {
                    firmwareController?.startChunks()

                }

                receivedData.cmd == firmwareChunkEnd -> {
                    firmwareController?.onReceive(receivedData.arguments)
                }

                receivedData.cmd == logUpEndChunk -> {
                    // The timer restarts before the buffer check. An end chunk with no buffered
                    // records returns without a request, so the timer later sends a poll.
                    resetTimeout()
                    val assembler = pendingRecordData ?: return
                    val endPacketBytes = receivedData.arguments

                    val endChunk = LogEndChunk(
                        endPacketBytes[0].toInt(),
                        endPacketBytes[1].toInt(),
                        endPacketBytes[2].toInt(),
                        endPacketBytes[3].toInt(),
                        endPacketBytes[4].toInt()
                    ).also { logEndChunk = it }

                    // The records are split before validation; on failure they are discarded.
                    val parsed = LogRecord.split(assembler, endChunk)
                    // A count mismatch or failed assembly is handled like a timeout: it counts a
                    // failure and sends a 0xFF poll, or aborts after four retries.
                    if (assembler.isFailed || (endChunk.packetQuantity != assembler.chunkCount)) {
                        // packet loss or failed while reading
                        onServerTimeout()
                        return
                    }

                    if (receivedRecords == null) {
                        receivedRecords = ArrayList()
                    }
                    receivedRecords?.addAll(parsed)
                    // Block 1 is requested before the listeners hear of the chunk.
                    sendFinishPacket()
                    delegate?.onEndChunk(endChunk = endChunk)
                    logCallback?.onChunkEnd(chunkEnd = endChunk)
                }

                receivedData.cmd == logUpFlashInformation -> {
                    // This packet ends the upload; completeTransfer reports the collected records
                    // together with this flash value.
                    resetTimeout()
                    // flash health
                    logFlashInformation =
                        LogUpFlashInformation(
                            ByteUtils.readValue(receivedData.arguments.sliceArray(0..3)).toInt()
                        )
                    receivedRecords?.forEach { record ->
                        record.data.forEach { value ->
                            print(String.format("%02X ", value))
                        }
                        println()
                    }
                    completeTransfer()
                }

                receivedData.cmd == logUpRecordPacket -> {
                    resetTimeout()
                    // Buffer until end chunk packet comes.
                    if (pendingRecordData == null) {
                        pendingRecordData = LogDataAssembler()
                    }
                    pendingRecordData?.append(receivedData.arguments)
                }
            }
        }
    }

    /**
     * Runs the base handling first. Packets shorter than 3 bytes are logged and dropped without a
     * timestamp.
     */
    override fun onDataReceived(data: ByteArray) {
        super.onDataReceived(data)

        if (data.size < 3) {
            println("Invalid Data:" + ByteUtils.toHex(data))
            return
        }

        // The timestamp is set before parsing, so a packet that fails its checksum still updates
        // it.
        lastUpdateDate = java.util.Date(System.currentTimeMillis())

        val packet = Command(data)
        onPacketReceived(packet)


        lastUpdateDate?.let { statusCallback?.onDate(it) }

    }

    /**
     * The auth write is posted 500 ms later on delayHandler, but connectionCallback.onStart runs
     * at once, before that write.
     */
    override fun onConnected() {
        super.onConnected()
        if (authOnConnect) {
            val key = _authKey
            if (key != null) {
                delayHandler.postDelayed(DelayedSendTask(key, this), 500L)
            }
        } else if (authOnReady) {
            val key = _authKey
            if (key != null) {
                delayHandler.postDelayed(DelayedAuthTask(key, this), 500L)
            }
        }

        connectionCallback?.onStart()
    }
}
