/*
 * Turns auto-connect on, running the repository call on the IO dispatcher.
 */
package jp.selrovik.modelc2.domain

import jp.selrovik.modelc2.data.repositories.DeviceRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class EnableTrialUseCase(
    private val deviceRepository: DeviceRepository
) {

    suspend operator fun invoke() = withContext(Dispatchers.IO) {
        deviceRepository.setAutoConnect(true)
    }

}
