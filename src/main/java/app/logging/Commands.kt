/*
 * Extension members on the CommandType companion name one-byte command codes: battery, firmware
 * version and serial number queries, profile selection, the firmware transfer steps 0x40 to 0x46
 * and the log upload messages 0x50 to 0x52. Each getter builds a new CommandType every time it is
 * read.
 */
package app.logging

import app.selrovik.ble.SelrovikDevice.Command.CommandType

internal fun CommandType.Companion.profile(num: Int): CommandType {
    // For num up to 6 the code is 0x03 plus num, cut to a byte, so num 2 gives 0x05; any num above
    // 6 gives 0x04, which num 1 also gives.
    return if (num > 6) CommandType(0x04) else CommandType((0x03 + num).toByte())
}

internal val CommandType.Companion.battery: CommandType get() = CommandType(0x10.toByte())

internal val CommandType.Companion.firmwareBinEnd: CommandType get() = CommandType(0x43.toByte())

internal val CommandType.Companion.firmwareBinStart: CommandType get() = CommandType(0x42.toByte())

internal val CommandType.Companion.firmwareChunkEnd: CommandType get() {
    return CommandType(0x45.toByte())
}

internal val CommandType.Companion.firmwareChunkStart: CommandType get() = CommandType(0x44.toByte())

internal val CommandType.Companion.firmwarePackets: CommandType get() = CommandType(0x46.toByte())

internal val CommandType.Companion.firmwareTransEnd: CommandType get() = CommandType(0x41.toByte())

internal val CommandType.Companion.firmwareTransStart: CommandType get() = CommandType(0x40.toByte())

internal val CommandType.Companion.firmwareVersion: CommandType get() = CommandType(0x13.toByte())

internal val CommandType.Companion.logUpEndChunk: CommandType get() = CommandType(0x51.toByte())

internal val CommandType.Companion.logUpFlashInformation: CommandType get() = CommandType(0x50.toByte())

internal val CommandType.Companion.logUpRecordPacket: CommandType get() = CommandType(0x52.toByte())

internal val CommandType.Companion.mcSerialNumber: CommandType get() = CommandType(0x18.toByte())

internal val CommandType.Companion.profileMode: CommandType get() = CommandType(0x0a.toByte())

/**
 * Holds the same byte as logUpFlashInformation, so both names produce equal codes.
 */
internal val CommandType.Companion.requestRecordData: CommandType get() = CommandType(0x50.toByte())
