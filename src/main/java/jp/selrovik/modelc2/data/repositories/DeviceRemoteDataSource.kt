/*
 * Turns each remote device API call into a Result: the service's return value is wrapped in
 * Success, and any Exception thrown during the call is caught and returned as Failure instead of
 * propagating. The methods share no state besides the injected service and can be called in any
 * order. Most return the service's entity directly, while downloadFirmware and uploadLogs inspect
 * the raw response first and map an unusable response to a Failure carrying an IOException.
 */
package jp.selrovik.modelc2.data.repositories

import java.io.IOException
import java.io.InputStream

import jp.selrovik.modelc2.adapter.Failure
import jp.selrovik.modelc2.adapter.Result
import jp.selrovik.modelc2.adapter.Success
import jp.selrovik.modelc2.data.entities.AuthenticationRequest
import jp.selrovik.modelc2.data.entities.FirmwareUpdateRequest
import jp.selrovik.modelc2.data.entities.FirmwareUpdateStatusEntity
import jp.selrovik.modelc2.data.entities.LogMetaData
import jp.selrovik.modelc2.data.entities.LogWithType
import jp.selrovik.modelc2.data.entities.UpdatePartsEntity
import jp.selrovik.modelc2.data.entities.UpdatePartsRequest
import jp.selrovik.modelc2.data.entities.UploadLogsRequest
import jp.selrovik.modelc2.data.entities.SELROVIKDeviceEntity

class DeviceRemoteDataSource(private val selrovikService: SELROVIKDeviceApi) {
    suspend fun authenticate(username: String, password: String): Result<SELROVIKDeviceEntity> {
        return try {
            val deviceEntity = selrovikService.authenticate(AuthenticationRequest(username, password))
            Success(deviceEntity)
        } catch (e: Exception) {
            Failure(e)
        }
    }

    suspend fun checkFirmwareUpdate(
        deviceId: String,
        firmwareVersion: String,
        mcFirmwareVersion: String,
        resultCode: Int,
        unixTime: Long
    ): Result<FirmwareUpdateStatusEntity> {
        return try {
            // Arguments are positional, so their order must match the FirmwareUpdateRequest
            // constructor; deviceId is not part of this request but is passed to the service on
            // its own.
            val req = FirmwareUpdateRequest(
                firmwareVersion,
                mcFirmwareVersion,
                resultCode,
                unixTime
            )
            val firmwareInfo = selrovikService.requestFirmwareUpdate(deviceId, req)
            Success(firmwareInfo)
        } catch (e: Exception) {
            Failure(e)
        }
    }

    /**
     * Unlike the other calls, the id is an Int here.
     */
    suspend fun downloadFirmware(
        firmwareId: Int, side: String, type: String
    ): Result<InputStream> {
        return try {
            val response =
                selrovikService.downloadFirmware(firmwareId, side, type)
            // The early return leaves the try with a Failure before the body is read, so an error
            // response yields no stream.
            if (!response.isSuccessful) {
                return Failure(IOException("Failed to download firmware"))
            }

            val body = response.body()
            // A successful response can still carry no body; that case is also reported as an
            // IOException rather than an empty stream.
            if (body == null) {
                Failure(IOException("Firmware binary is invalid"))
            } else {
                // The stream is not read or closed here, so the caller owns it.
                Success(body.byteStream())
            }
        } catch (e: Exception) {
            Failure(e)
        }
    }

    suspend fun findHmi(deviceId: String): Result<SELROVIKDeviceEntity> {
        return try {
            val deviceEntity = selrovikService.getDevice(deviceId)
            Success(deviceEntity)
        } catch (e: Exception) {
            Failure(e)
        }
    }

    suspend fun updatePartsComposition(
        deviceId: String, mcSerialNumber: String
    ): Result<UpdatePartsEntity> {
        return try {
            val req = UpdatePartsRequest(deviceId, mcSerialNumber)
            val result = selrovikService.updatePartsComposition(req)
            Success(result)
        } catch (e: Exception) {
            Failure(e)
        }
    }

    suspend fun uploadLogs(
        deviceId: String, entries: List<LogWithType>, meta: LogMetaData
    ): Result<Unit> {
        return try {
            val req = UploadLogsRequest(entries, meta)
            val res = selrovikService.uploadLogs(deviceId, req)
            // Only status codes of 400 or above count as failure; for example 204 or 302 still
            // gives Success(Unit).
            if (res.code() >= 400) {
                Failure(IOException("Log upload request failed"))
            } else {
                Success(Unit)
            }
        } catch (e: Exception) {
            Failure(e)
        }
    }
}
