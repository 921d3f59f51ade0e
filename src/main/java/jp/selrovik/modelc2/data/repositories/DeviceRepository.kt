package jp.selrovik.modelc2.data.repositories

import jp.selrovik.modelc2.adapter.Result
import jp.selrovik.modelc2.device.Device
import jp.selrovik.modelc2.data.entities.FirmwareFileContent
import jp.selrovik.modelc2.data.entities.FirmwareUpdateStatusEntity
import jp.selrovik.modelc2.data.entities.LogMetaData
import jp.selrovik.modelc2.data.entities.LogWithType
import jp.selrovik.modelc2.data.entities.SELROVIKDeviceEntity
import jp.selrovik.modelc2.top.AuthenticationMode

import kotlinx.coroutines.flow.Flow

/**
 * Stored HMI records return Result<Device?>, so "not found" is a Success holding null.
 */
interface DeviceRepository {
    suspend fun getCurrentHmi(): Result<Device?>
    suspend fun findHmi(deviceId: String): Result<Device?>
    suspend fun saveHmi(device: Device): Result<Unit>

    suspend fun authenticate(username: String, password: String): Result<SELROVIKDeviceEntity>
    suspend fun findDevice(deviceId: String): Result<SELROVIKDeviceEntity>

    /**
     * The answer is a plain Boolean rather than a Result, so a lookup failure cannot be told apart
     * from "not registered".
     */
    suspend fun isDeviceRegistered(deviceId: String): Boolean

    /**
     * retryCount and firmwareApiReadTimeoutMs travel in the request sent to the server.
     */
    suspend fun checkFirmwareUpdate(
        deviceId: String,
        firmwareVersion: String,
        requestedDeviceType: String,
        retryCount: Int,
        firmwareApiReadTimeoutMs: Long
    ): Result<FirmwareUpdateStatusEntity>

    suspend fun findLogEntries(
        logArg: String,
        selectedDeviceId: String,
    ): Result<List<FirmwareFileContent>>

    suspend fun uploadLogs(
        deviceId: String,
        entries: List<LogWithType>,
        meta: LogMetaData,
    ): Result<Unit>

    /**
     * Saving credentials is separate from authenticate, so a failed login does not by itself store
     * anything.
     */
    suspend fun saveCredentials(username: String, password: String): Result<Unit>
    suspend fun setAutoConnect(value: Boolean)
    suspend fun setAuthenticationMode(value: AuthenticationMode)
    suspend fun setEnabled(value: Boolean)
    suspend fun setRetryCount(value: Int)
    /**
     * Not suspending, so it can be called from non-coroutine code.
     */
    fun isAuthenticated(): Boolean

    fun observeBatteryLevel(): Flow<Int>
    fun observeConnected(): Flow<Boolean>
    fun observeAuthenticationMode(): Flow<AuthenticationMode>
}
