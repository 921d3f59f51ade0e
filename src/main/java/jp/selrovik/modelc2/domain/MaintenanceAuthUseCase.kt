/*
 * Checks a device id for maintenance sign-in and stores the device as an HMI. A blank id gives
 * Denied, and an id already held as an HMI gives Pending. Otherwise the repository's device lookup
 * is turned into a Device and saved, and the mode switches to maintenance. Every outcome, thrown
 * exceptions included, reaches the collector as a Result.
 */
package jp.selrovik.modelc2.domain

import jp.selrovik.modelc2.adapter.Failure
import jp.selrovik.modelc2.adapter.Result
import jp.selrovik.modelc2.adapter.Success
import jp.selrovik.modelc2.device.Device
import jp.selrovik.modelc2.data.repositories.DeviceRepository
import jp.selrovik.modelc2.top.AuthState
import jp.selrovik.modelc2.top.AuthenticationMode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

class MaintenanceAuthUseCase(
    private val deviceRepository: DeviceRepository,
) {
    suspend operator fun invoke(deviceId: String): Flow<Result<Device>> {
        return flow {
            if (deviceId.isBlank()) {
                emit(Failure(AuthState.Denied))
                return@flow
            }
            val hmi = deviceRepository.findHmi(deviceId)
            // Any non-null data means the id is already stored as an HMI.
            if (hmi.data != null) {
                emit(Failure(AuthState.Pending))
                return@flow
            }
            val peripheral = deviceRepository.findDevice(deviceId)
            emit(peripheral)
        }.map {
            // Any failure except Denied and Pending becomes Unregistered, so repository errors are
            // reported as an unknown device.
            when (it) {
                is Failure -> return@map Failure(
                    if (it.throwable is AuthState.Denied || it.throwable is AuthState.Pending) it.throwable
                    else AuthState.Unregistered
                )

                is Success -> {}
            }

            // This runs for every Success, even one with null data, so auto-connect is off before
            // the null check and the save.
            deviceRepository.setAutoConnect(false)
            val entity = it.data
            if (entity == null) {
                return@map Failure(AuthState.Unregistered)
            }
            val device = Device(deviceId).apply {
                (entity.hmi.ble?.uuid ?: entity.hmi.bleUuid)?.let { uuid = it }
                entity.mc?.let { modelName = it.serialNumber }
                entity.device?.let { address = it.serialNumber }
            }
            // A save failure passes through unchanged, not as Unregistered, and the authentication
            // mode is not set.
            when (val result = deviceRepository.saveHmi(device)) {
                is Success -> {}
                is Failure -> return@map Failure(result.throwable)
            }

            deviceRepository.setAuthenticationMode(AuthenticationMode.MAINTENANCE)
            return@map Success(device)
        }.catch {
            emit(Failure(it))
        }
    }
}
