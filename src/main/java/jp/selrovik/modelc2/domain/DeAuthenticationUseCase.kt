package jp.selrovik.modelc2.domain

import jp.selrovik.modelc2.adapter.Failure
import jp.selrovik.modelc2.adapter.Success
import jp.selrovik.modelc2.data.repositories.DeviceRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class DeAuthenticationUseCase(
    private val deviceRepository: DeviceRepository,
) {


    /**
     * Emits exactly one value: true after disabling an authenticated device, otherwise whether the
     * current device was removed, or false when it cannot be read.
     */
    suspend operator fun invoke(): Flow<Boolean> = flow {
        if (deviceRepository.isAuthenticated()) {
            deviceRepository.setAutoConnect(false)

            emit(true)
        } else {
            when (val hmi = deviceRepository.getCurrentHmi()) {
                is Success -> {
                    val deviceId = hmi.data.indicatorId
                    emit(deviceRepository.deleteDevice(deviceId))
                }
                is Failure -> {
                    emit(false)
                }
            }
        }
    }
}
