package jp.selrovik.modelc2.domain

import app.logging.SelrovikDevice
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The true branch calls requestMCBReset and the false branch calls requestMCBPowerOff, so locked
 * maps to reset, not to power-off.
 */
class LockUseCase(private val selrovik: SelrovikDevice) {
    suspend operator fun invoke(locked: Boolean) {
        withContext(Dispatchers.IO) {
            if (locked) {
                selrovik.requestMCBReset()
            } else {
                selrovik.requestMCBPowerOff()
            }
        }
    }
}
