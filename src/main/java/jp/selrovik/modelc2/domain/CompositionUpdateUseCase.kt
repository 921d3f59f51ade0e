/*
 * Emits a single Result from a cold flow that stores an MC serial against the current device
 * record. It reads the current device from the repository and uses the given serial, or the
 * connected selrovik's own serial when the argument is blank. The serial must be 11 characters
 * long. It skips the repository write when the stored modelName already matches.
 */
package jp.selrovik.modelc2.domain

import jp.selrovik.modelc2.adapter.Failure
import jp.selrovik.modelc2.adapter.Result
import jp.selrovik.modelc2.adapter.Success
import jp.selrovik.modelc2.data.repositories.DeviceRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import app.logging.SelrovikDevice

/**
 * The use case to update a MC composition.
 */
class CompositionUpdateUseCase
constructor(
    private val repository: DeviceRepository,
    private val selrovik: SelrovikDevice
) {
    operator fun invoke(mcSerialNumber: String = ""): Flow<Result<Unit>> =
        flow {
            val device = repository.getCurrentHmi().data
            if (device == null) {
                emit(Failure(Exception("Device does not existed")))
                return@flow
            }

            val hmiSerial = device.indicatorId
            val savedMcSerial = device.modelName

            // A blank argument, as with the default, falls back to selrovik.serialNumber, which
            // may be null and is then rejected below.
            val serialToSave = if (mcSerialNumber.isBlank()) selrovik.serialNumber else mcSerialNumber

            if (!isValidSerial(serialToSave)) {
                emit(Failure(Exception("Invalid serial number")))
                return@flow
            }

            // Equal serials emit Success without calling updatePartsComposition, so a repeat call
            // does no write.
            if (savedMcSerial equalsText serialToSave) {
                emit(Success(Unit))
                return@flow
            }

            emit(serialToSave?.let { repository.updatePartsComposition(hmiSerial, it) }
                ?: Failure(Exception("Invalid serial number")))
        }

    private infix fun String?.equalsText(b: String?): Boolean = this == b

    private fun isValidSerial(serial: String?): Boolean {
        return serial?.run {
            // Only the length is checked: exactly 11 characters passes, and a null serial fails
            // through the elvis.
            length == 11
        } ?: false
    }

    companion object
}
