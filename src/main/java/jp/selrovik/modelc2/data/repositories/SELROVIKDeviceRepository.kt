/*
 * Combines a local store for preferences and saved devices with a remote source for server calls,
 * mostly passing calls through and adapting their results. Firmware handling keeps state:
 * checkFirmwareUpdate must succeed first, because it stores the main and sub firmware information
 * that downloadFirmware reads later. Calling downloadFirmware before that returns a Failure. Parts
 * composition changes reach the local store only after the remote call succeeds. An in-memory
 * connect flag backs isAuthenticated and is set by setAutoConnect, so it starts false in every new
 * instance.
 */
package jp.selrovik.modelc2.data.repositories

import jp.selrovik.modelc2.adapter.Failure
import jp.selrovik.modelc2.adapter.Result
import jp.selrovik.modelc2.adapter.Success
import jp.selrovik.modelc2.device.Device
import jp.selrovik.modelc2.data.entities.FirmwareFile
import jp.selrovik.modelc2.data.entities.FirmwareFileContent
import jp.selrovik.modelc2.data.entities.FirmwareInformation
import jp.selrovik.modelc2.data.entities.FirmwareUpdateStatusEntity
import jp.selrovik.modelc2.data.entities.LogMetaData
import jp.selrovik.modelc2.data.entities.LogWithType
import jp.selrovik.modelc2.data.entities.SELROVIKDeviceEntity
import jp.selrovik.modelc2.top.AuthenticationMode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class SELROVIKDeviceRepository(
    private val localDataSource: DeviceLocalDataSource,
    private val remoteDataSource: DeviceRemoteDataSource
) : DeviceRepository {
    /**
     * Each raw value emitted by the local preference flow is converted through
     * AuthenticationMode.fromRawValue.
     */
    override fun observeAuthenticationMode(): Flow<AuthenticationMode> =
       localDataSource.readAuthModePreference().map {
           AuthenticationMode.fromRawValue(it)
       }

    override suspend fun setAuthenticationMode(mode: AuthenticationMode) {
        localDataSource.writeAuthModePreference(mode.rawValue)
    }

    override suspend fun saveHmi(hmi: Device): Result<Unit> = localDataSource.saveDevice(hmi)

    override suspend fun getCurrentHmi(): Result<Device> = localDataSource.getLatestDevice()

    /**
     * Asks the server; findHmi below reads the locally saved device instead.
     */
    override suspend fun findDevice(serialNumber: String): Result<SELROVIKDeviceEntity> {
        return remoteDataSource.findHmi(serialNumber)
    }

    override suspend fun authenticate(serialNumber: String, password: String): Result<SELROVIKDeviceEntity> {
        return remoteDataSource.authenticate(serialNumber, password)
    }

    override suspend fun updatePartsComposition(
        serialNumber: String,
        mcSerialNumber: String
    ): Result<Unit> {

        // The local record is updated with the device returned by the server. On failure the local
        // store is left untouched and the remote error is rewrapped as a Failure of the expected
        // type.
        return when (val resultPCs = remoteDataSource.updatePartsComposition(serialNumber, mcSerialNumber)) {
            is Success -> localDataSource.updateDevice(serialNumber, mcSerialNumber, resultPCs.data.device)
            is Failure -> Failure(resultPCs.throwable)
        }

    }

    /**
     * Local lookup only, with no network call.
     */
    override suspend fun findHmi(serialNumber: String): Result<Device> {
        return localDataSource.getDevice(serialNumber)
    }

    override fun observeIsMile(): Flow<Boolean> {
        return localDataSource.readIsMilePreference()
    }

    override suspend fun setIsMile(isMile: Boolean) {
        localDataSource.writeIsMilePreferences(isMile)
    }

    override suspend fun deleteDevice(serialNumber: String): Boolean {
        return localDataSource.deleteDevice(serialNumber)
    }

    override suspend fun setAppVersionCode(appVersionCode: Int) {
        localDataSource.writeAppVersionCodePreference(appVersionCode)
    }

    override fun isAuthenticated(): Boolean {
        // Reflects only what setAutoConnect last set, not the outcome of authenticate.
        return isConnect
    }

    override fun observeAppVersionCode(): Flow<Int> {
        return localDataSource.readAppVersionCodePreference()
    }

    override suspend fun setAutoConnect(isAutoConnect: Boolean) {
        // Only flips the in-memory flag and persists nothing, unlike the other setters, which
        // write to the local store.
        this.isConnect = isAutoConnect
    }

    override suspend fun downloadFirmware(
        targetForMain: String,
        targetForSub: String
    ): Result<List<FirmwareFileContent>> {
        // Copied into locals so the null check can smart-cast them, which mutable properties
        // cannot be.
        val mainFirmwareInfo = firmwareInfoForMain
        val subFirmwareInfo = firmwareInfoForSub
        if (mainFirmwareInfo == null || subFirmwareInfo == null) {
            return Failure(Exception("Failed to download firmware"))
        }

        return try {
            val mainFirmwareId = mainFirmwareInfo.id
            // Files are filtered by side and downloaded one after another. For example, three
            // files with sides "A", "B", "A" and targetForMain "A" give two entries, each typed
            // with the main target and its own file type as parts. If no file matches, the list is
            // empty but the result is still a Success.
            val mainFirmwareData = mainFirmwareInfo.files.filter { file ->
                file.side == targetForMain
            }.map { file ->
                FirmwareFileContent(
                    type = mainFirmwareInfo.target,
                    parts = file.type,
                    data = downloadBytes(mainFirmwareId, file),
                    crc = file.crc
                )
            }
            val subFirmwareId = subFirmwareInfo.id
            // Same filtering for the sub firmware, using targetForSub.
            val subFirmwareData = subFirmwareInfo.files.filter { file ->
                file.side == targetForSub
            }.map { file ->
                FirmwareFileContent(
                    type = subFirmwareInfo.target,
                    parts = file.type,
                    data = downloadBytes(subFirmwareId, file),
                    crc = file.crc
                )
            }

            // Main entries always come before sub entries, each in the order listed by its
            // firmware info. A failed download fails the whole result through the catch below.
            Success(mainFirmwareData + subFirmwareData)
        } catch (e: Exception) {
            // Any error from a download or from reading its bytes ends here as a single Failure,
            // and entries already downloaded are dropped.
            Failure(e)
        }
    }

    /**
     * One file's bytes. A failed download throws its error, so the whole download fails.
     */
    private suspend fun downloadBytes(firmwareId: Int, file: FirmwareFile): ByteArray =
        when (val download = remoteDataSource.downloadFirmware(firmwareId, file.side, file.type)) {
            is Success -> download.data.use { it.readBytes() }
            is Failure -> throw download.throwable
        }

    override suspend fun uploadLogs(serialNumber: String, logs: List<LogWithType>, meta: LogMetaData): Result<Unit> {
       return remoteDataSource.uploadLogs(
            serialNumber, logs, meta
        )
    }

    override suspend fun checkFirmwareUpdate(
        serialNumber: String,
        firmwareVersion: String,
        mcFirmwareVersion: String,
        updateResultCode: Int,
        updateTimestamp: Long
    ): Result<FirmwareUpdateStatusEntity> {
        // Sends the device's current versions and last update result to the server.
        val response = remoteDataSource.checkFirmwareUpdate(
            serialNumber, firmwareVersion, mcFirmwareVersion, updateResultCode, updateTimestamp
        )

        return when (response) {
            is Success -> {
                // Stored only on success, so a failed check keeps any information from an earlier
                // successful check. If either value is null, downloadFirmware fails until a later
                // check supplies both.
                firmwareInfoForMain = response.data.hmiFirmware
                firmwareInfoForSub = response.data.mcFirmware
                Success(response.data)
            }

            is Failure -> Failure(response.throwable)
        }
    }

    /**
     * Held only in memory, starting false in each repository instance.
     */
    private var isConnect = false
    // Set by checkFirmwareUpdate and read by downloadFirmware
    private var firmwareInfoForMain: FirmwareInformation? = null
    private var firmwareInfoForSub: FirmwareInformation? = null
}
