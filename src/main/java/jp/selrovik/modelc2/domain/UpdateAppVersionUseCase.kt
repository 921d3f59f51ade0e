package jp.selrovik.modelc2.domain

import jp.selrovik.modelc2.data.repositories.DeviceRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UpdateAppVersionUseCase(
    private val repository: DeviceRepository,
) {
    /**
     * The default of 16 applies when no version code is given; the write runs on the IO dispatcher.
     */
    suspend operator fun invoke(appVersionCode: Int = 16) {
        withContext(Dispatchers.IO) {
            repository.setAppVersionCode(appVersionCode)
        }
    }
}
