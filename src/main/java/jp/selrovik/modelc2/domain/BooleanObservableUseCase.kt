package jp.selrovik.modelc2.domain

import jp.selrovik.modelc2.data.repositories.DeviceRepository
import kotlinx.coroutines.flow.Flow

class BooleanObservableUseCase(
    private val repository: DeviceRepository,
) {
    /**
     * The distance unit (true for miles) comes straight from the repository, unchanged.
     */
    fun observe(): Flow<Boolean> = repository.observeIsMile()
}
