/*
 * Forwards the isMile flag unchanged to DeviceRepository.setIsMile and suspends until that call
 * returns.
 */
package jp.selrovik.modelc2.domain

import jp.selrovik.modelc2.data.repositories.DeviceRepository

class Logger
constructor(
    private val repository: DeviceRepository
) {
    suspend fun setIsMile(isMile: Boolean) {
        repository.setIsMile(isMile = isMile)
    }
}
