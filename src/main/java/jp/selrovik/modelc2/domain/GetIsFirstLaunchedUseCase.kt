package jp.selrovik.modelc2.domain

import jp.selrovik.modelc2.data.repositories.DeviceRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class GetIsFirstLaunchedUseCase(
    private val repository: DeviceRepository,
) {
    fun observeFirstLaunch(appVersionCodeThreshold: Int = 16): Flow<Boolean> {
        // True while the stored app version code is below the threshold, e.g. 15 with the default 16.
        return repository.observeAppVersionCode().map { it < appVersionCodeThreshold }
    }
}
