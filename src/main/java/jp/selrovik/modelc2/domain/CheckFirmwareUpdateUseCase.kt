/*
 * Asks the repository whether a firmware update is available for the current HMI and reduces every
 * outcome to a FirmwareCheckResult. The work runs on the IO dispatcher.
 */
package jp.selrovik.modelc2.domain

import app.logging.SelrovikDevice
import jp.selrovik.modelc2.data.entities.FirmwareCheckResult
import jp.selrovik.modelc2.data.repositories.DeviceRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CheckFirmwareUpdateUseCase(
    private val selrovik: SelrovikDevice,
    private val repository: DeviceRepository
) {
    suspend operator fun invoke(
        firmwareVersions: SelrovikDevice.FirmwareVersions? = null
    ) :FirmwareCheckResult =
        withContext(Dispatchers.IO) {
            // Versions passed in take precedence over the ones read from selrovik.
            val currentFirmwareVersions = firmwareVersions ?: selrovik.firmwareVersions
            val currentHmi = repository.getCurrentHmi().data
            val udid = currentHmi?.address

            // Missing versions, or a stored HMI without an address, yield UNKNOWN without calling
            // the repository.
            if (currentFirmwareVersions == null || udid == null) {
                return@withContext FirmwareCheckResult.UNKNOWN
            }

            // The stored address is sent as the serial number. Null data in the reply also maps to
            // UNKNOWN; otherwise fromCode converts its status.
            repository.checkFirmwareUpdate(
                serialNumber = udid,
                firmwareVersion = currentFirmwareVersions.hmiRawText,
                mcFirmwareVersion = currentFirmwareVersions.motorRawText,
                updateResultCode = currentFirmwareVersions.lastUpdateResultCode,
                updateTimestamp = currentFirmwareVersions.lastUpdateResultTimestamp
            ).data?.let { FirmwareCheckResult.fromCode(it.status) }
                ?: FirmwareCheckResult.UNKNOWN
        }
}
