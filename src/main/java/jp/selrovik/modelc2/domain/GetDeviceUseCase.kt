/*
 * Emits a single device result, choosing its source in priority order. The sample device is used
 * when authenticated, a lookup by id when an id is given, and the current HMI otherwise.
 */
package jp.selrovik.modelc2.domain

import jp.selrovik.modelc2.adapter.Result
import jp.selrovik.modelc2.adapter.Success
import jp.selrovik.modelc2.device.Device
import jp.selrovik.modelc2.data.repositories.DeviceRepository
import jp.selrovik.modelc2.device.DeviceFactory
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GetDeviceUseCase(
    private val deviceRepository: DeviceRepository,
) {
    suspend fun getDevice(id: String = ""): Flow<Result<Device>> = flow {
        when {
            deviceRepository.isAuthenticated() -> {
                emit(Success(DeviceFactory.createSampleDevice()))
            }

            // A blank id, including the default, falls through to the current HMI.
            id.isNotBlank() -> {
                emit(deviceRepository.findHmi(id))
            }

            else -> {
                emit(deviceRepository.getCurrentHmi())
            }
        }
    }
}
