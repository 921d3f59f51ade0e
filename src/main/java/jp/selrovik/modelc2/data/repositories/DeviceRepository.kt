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
 * Stored HMI records return Result<Device>, so "not found" is a Failure.
 */
interface DeviceRepository {
    suspend fun getCurrentHmi(): Result<Device>
    suspend fun findHmi(serialNumber: String): Result<Device>
    suspend fun saveHmi(hmi: Device): Result<Unit>

    suspend fun authenticate(serialNumber: String, password: String): Result<SELROVIKDeviceEntity>
    suspend fun findDevice(serialNumber: String): Result<SELROVIKDeviceEntity>

    /**
     * Removes the stored device. The answer is a plain Boolean rather than a Result, so a failure
     * cannot be told apart from "nothing stored".
     */
    suspend fun deleteDevice(serialNumber: String): Boolean

    /**
     * updateResultCode and updateTimestamp travel in the request sent to the server.
     */
    suspend fun checkFirmwareUpdate(
        serialNumber: String,
        firmwareVersion: String,
        mcFirmwareVersion: String,
        updateResultCode: Int,
        updateTimestamp: Long
    ): Result<FirmwareUpdateStatusEntity>

    suspend fun downloadFirmware(
        targetForMain: String,
        targetForSub: String,
    ): Result<List<FirmwareFileContent>>

    suspend fun uploadLogs(
        serialNumber: String,
        logs: List<LogWithType>,
        meta: LogMetaData,
    ): Result<Unit>

    /**
     * The stored device is updated only after the server accepts the new composition, so a failed
     * update does not by itself store anything.
     */
    suspend fun updatePartsComposition(serialNumber: String, mcSerialNumber: String): Result<Unit>
    suspend fun setAutoConnect(isAutoConnect: Boolean)
    suspend fun setAuthenticationMode(mode: AuthenticationMode)
    suspend fun setIsMile(isMile: Boolean)
    suspend fun setAppVersionCode(appVersionCode: Int)
    /**
     * Not suspending, so it can be called from non-coroutine code.
     */
    fun isAuthenticated(): Boolean

    fun observeAppVersionCode(): Flow<Int>
    fun observeIsMile(): Flow<Boolean>
    fun observeAuthenticationMode(): Flow<AuthenticationMode>
}
