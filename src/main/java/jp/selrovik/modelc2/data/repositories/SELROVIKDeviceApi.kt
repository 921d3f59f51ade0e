/*
 * Declares the Retrofit HTTP endpoints for device data: looking up and authenticating a device,
 * changing its parts composition, checking firmware update status, downloading a firmware file and
 * uploading logs. Each function suspends, so it must be called from a coroutine. Functions
 * returning an entity type throw on a non-2xx response. The two returning Response leave the
 * status check to the caller.
 */
package jp.selrovik.modelc2.data.repositories

import jp.selrovik.modelc2.data.entities.AuthenticationRequest
import jp.selrovik.modelc2.data.entities.FirmwareUpdateRequest
import jp.selrovik.modelc2.data.entities.FirmwareUpdateStatusEntity
import jp.selrovik.modelc2.data.entities.UpdatePartsEntity
import jp.selrovik.modelc2.data.entities.UpdatePartsRequest
import jp.selrovik.modelc2.data.entities.UploadLogsRequest
import jp.selrovik.modelc2.data.entities.SELROVIKDeviceEntity
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface SELROVIKDeviceApi {

    @GET("hmis/{serialNumber}")
    suspend fun getDevice(
        @Path("serialNumber") serialNumber: String?,
    ): SELROVIKDeviceEntity

    @POST("hmis/authenticate")
    suspend fun authenticate(@Body authenticationParam: AuthenticationRequest): SELROVIKDeviceEntity

    /**
     * The leading slash makes Retrofit resolve this path from the host root, not under any path in
     * the base URL as the hmis endpoints are.
     */
    @PUT("/devices/update-parts-composition")
    suspend fun updatePartsComposition(
        @Body updatePartsRequest: UpdatePartsRequest
    ) : UpdatePartsEntity

    @POST("/devices/{serialNumber}/firmware-update")
    suspend fun requestFirmwareUpdate(
        @Path("serialNumber") serialNumber: String,
        @Body requestData: FirmwareUpdateRequest
    ) : FirmwareUpdateStatusEntity


    /**
     * The raw body is streamed as octet-stream, and whoever receives the ResponseBody must close
     * it.
     */
    @GET("/firmwares/{id}/download")
    @Headers("Accept: application/octet-stream")
    suspend fun downloadFirmware(
        @Path("id") firmwareId: Int,
        @Query("side") side: String,
        @Query("type") type: String
    ): Response<ResponseBody>

    @POST("/devices/{serialNumber}/logs")
    suspend fun uploadLogs(
        @Path("serialNumber") serialNumber: String,
        @Body uploadLogsRequest: UploadLogsRequest
    ) : Response<Unit>
}
