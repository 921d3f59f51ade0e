package app.logging

import app.selrovik.ble.CommandType

internal fun CommandType.Companion.profile(num: Int): CommandType {
    // Profiles 0 to 6 map to 0x03 through 0x09, and anything above 6 falls back to 0x04. Negative
    // numbers are not clamped, so -3 gives 0x00.
    return if (num > 6) CommandType(0x04) else CommandType((0x03 + num).toByte())
}

internal fun CommandType.Companion.battery(): CommandType = CommandType(0x10.toByte())

internal fun CommandType.Companion.firmwareBinEnd(): CommandType = CommandType(0x43.toByte())

internal fun CommandType.Companion.firmwareBinStart(): CommandType = CommandType(0x42.toByte())

internal fun CommandType.Companion.firmwareChunkEnd(): CommandType {
    return CommandType(0x45.toByte())
}

internal fun CommandType.Companion.firmwareChunkStart(): CommandType = CommandType(0x44.toByte())

internal fun CommandType.Companion.firmwarePackets(): CommandType = CommandType(0x46.toByte())

internal fun CommandType.Companion.firmwareTransEnd(): CommandType = CommandType(0x41.toByte())

internal fun CommandType.Companion.firmwareTransStart(): CommandType = CommandType(0x40.toByte())

internal fun CommandType.Companion.firmwareVer(): CommandType = CommandType(0x13.toByte())

internal fun CommandType.Companion.logUpEndChunk(): CommandType = CommandType(0x51.toByte())

internal fun CommandType.Companion.logUpFlashInformation(): CommandType = CommandType(0x50.toByte())

internal fun CommandType.Companion.logUpRecordPacket(): CommandType = CommandType(0x52.toByte())

internal fun CommandType.Companion.mcSerialNumber(): CommandType = CommandType(0x18.toByte())

internal fun CommandType.Companion.profileMode(): CommandType = CommandType(0x0a.toByte())

/**
 * Shares byte 0x50 with logUpFlashInformation, so the two cannot be told apart by command type
 * alone.
 */
internal fun CommandType.Companion.requestRecordData(): CommandType = CommandType(0x50.toByte())
