package jp.selrovik.modelc2.domain

import app.chair.sdk.core.ChairController
import kotlinx.coroutines.withContext
import kotlinx.coroutines.x0

/**
 * The true branch calls requestEnable and the false branch calls requestPowerOff, so locked maps
 * to enable, not to power-off.
 */
class LockUseCase(private val selrovik: ChairController) {
    suspend operator fun invoke(locked: Boolean) {
        withContext(x0.b()) {
            if (locked) {
                selrovik.requestEnable()
            } else {
                selrovik.requestPowerOff()
            }
        }
    }
}
