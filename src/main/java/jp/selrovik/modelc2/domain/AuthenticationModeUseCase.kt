/*
 * Picks the authentication mode stream: a single NORMAL value when the repository reports
 * authentication, otherwise the repository's live mode stream.
 */
package jp.selrovik.modelc2.domain

import jp.selrovik.modelc2.data.repositories.DeviceRepository
import jp.selrovik.modelc2.top.AuthenticationMode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

class AuthenticationModeUseCase(
    private val repository: DeviceRepository,
) {
    fun observe(): Flow<AuthenticationMode> {
        // Authentication is checked once, when observe is called, not again when the flow is
        // collected.
        return if (repository.isAuthenticated()) flowOf(AuthenticationMode.NORMAL)
        else repository.observeAuthenticationMode()
    }
}
