/*
 * Authenticates a device by uuid and password and emits one Result through a cold flow. Blank
 * credentials fail as Denied, and an HMI already found for the uuid fails as Pending, both before
 * any authentication call. Otherwise map takes the result of authenticate, narrows its failures,
 * builds a Device from the reply and saves it. The authentication mode is set to NORMAL only after
 * that save succeeds. Exceptions thrown by the repository calls, upstream or inside map, are
 * caught and emitted as Failure.
 */
package jp.selrovik.modelc2.domain

import jp.selrovik.modelc2.adapter.Failure
import jp.selrovik.modelc2.adapter.Result
import jp.selrovik.modelc2.adapter.Success
import jp.selrovik.modelc2.data.repositories.DeviceRepository
import jp.selrovik.modelc2.device.Device
import jp.selrovik.modelc2.top.AuthState
import jp.selrovik.modelc2.top.AuthenticationMode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

class AuthenticationUseCase(
    private val deviceRepository: DeviceRepository
) {
    suspend operator fun invoke(uuid: String, password: String): Flow<Result<Device>> =
        flow {
            if (uuid.isBlank() || password.isBlank()) {
                emit(Failure(AuthState.Denied))
                return@flow
            }
            // A non-null HMI record for this uuid ends the flow with Pending, so authenticate is
            // never reached.
            val hmiData = deviceRepository.findHmi(uuid).data
            if (hmiData != null) {
                emit(Failure(AuthState.Pending))
                return@flow
            }
            emit(deviceRepository.authenticate(uuid, password))
        }.map {
            // Every failure other than the early Denied and Pending is narrowed here to
            // Unregistered.
            if (it is Failure) {
                return@map Failure(
                    if (it.throwable is AuthState.Denied || it.throwable is AuthState.Pending) it.throwable
                    else AuthState.Unregistered
                )
            }

            // Auto-connect is cleared before the reply data is checked, so it is also cleared when
            // data is null and the result becomes Unregistered.
            deviceRepository.setAutoConnect(false)

            val responseDto =
                it.data ?: return@map Failure(AuthState.Unregistered)
            // The Device starts with the uuid passed in. BLE data in the reply, when present,
            // replaces that uuid and sets rawId.
            val device = Device(uuid)
            responseDto.hmi.ble?.let { bleDto ->
                device.uuid = bleDto.uuid
                device.rawId = bleDto.password
            }
            responseDto.mc?.let { modelDto ->
                device.modelName = modelDto.serialNumber
            }
            responseDto.device?.let { addressDto ->
                device.address = addressDto.serialNumber
            }

            // A failed save returns its own throwable unchanged and leaves the authentication mode
            // untouched.
            return@map when (val hmiStatus = deviceRepository.saveHmi(device)) {
                is Success -> {
                    /**
                     * アプリの認証状態を更新
                     */
                    deviceRepository.setAuthenticationMode(AuthenticationMode.NORMAL)
                    Success(device)
                }

                /**
                 * 保存処理で問題があった場合は失敗にする
                 */
                is Failure ->
                    Failure(hmiStatus.throwable)
            }
        }.catch {
            emit(Failure(it))
        }
}
