/*
 * Uploads a log bundle and emits a single Result. It reads the current device and the
 * authentication mode, taking the first value of each flow. It then base64-encodes each record and
 * builds LogMetaData from the log model's config, the mode label and the device's indicatorId. It
 * passes the device address to repository.uploadLogs and emits that call's result. A missing
 * device, mode or address instead ends the flow with one Failure.
 */
package jp.selrovik.modelc2.domain

import android.util.Base64
import java.io.IOException
import jp.selrovik.modelc2.adapter.Failure
import jp.selrovik.modelc2.adapter.Result
import jp.selrovik.modelc2.data.entities.LogMetaData
import jp.selrovik.modelc2.data.entities.LogWithType
import jp.selrovik.modelc2.data.repositories.DeviceRepository
import jp.selrovik.modelc2.top.AuthenticationMode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flow

class UploadLogsUseCase
constructor(
    private val getDeviceUseCase: GetDeviceUseCase,
    private val repository: DeviceRepository
) {
    operator fun invoke(logModel: LogTransferringStatusObservableUseCase.LogModel): Flow<Result<Unit>> =
        flow {
            val device = getDeviceUseCase.getDevice().first().data
            if (device == null) {
                emit(Failure(IOException("Device not found")))
                return@flow
            }

            // firstOrNull gives null when the mode flow completes without a value, and that case
            // fails below.
            val mode: AuthenticationMode? = repository.observeAuthenticationMode().firstOrNull()
            if (mode == null) {
                emit(Failure(IOException("App mode cannot read")))
                return@flow
            }

            val logs =
                logModel.records.map {
                    // Base64.DEFAULT wraps long encoded output with line breaks, so each record's
                    // data is uploaded in that wrapped form.
                    LogWithType(data = Base64.encodeToString(it.data.toByteArray(), Base64.DEFAULT), type = it.recordType)
                }

            val metaData =
                logModel.config.run {
                    LogMetaData(
                        flashStatus = flashInformation.flashHealth,
                        recordVersion = endChunk.recordFormatVersion,
                        uploadRetryCount = uploadTotalRetryCount,
                        mobilePhoneType = "Android",
                        bleTransmissionInterval = uploadTransmissionInterval,
                        bleChunkPacketSize = uploadChunkPacketSize,
                        appMode = mode.label,
                        hmiSerialNumber = device.indicatorId
                    )
                }

            // The address is checked only after the metadata is built, so a null address still
            // ends with a Failure and no upload.
            val deviceId = device.address
            if (deviceId == null) {
                emit(Failure(IOException("Device serial number is rmpty")))
                return@flow
            }

            emit(repository.uploadLogs(deviceId, logs, metaData))
        }
}
