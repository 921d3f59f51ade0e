/*
 * Builds one snapshot of device and battery details for the detail screen and emits it once. When
 * the repository is authenticated, the sample device supplies the HMI id; otherwise the current
 * HMI record does.
 */
package jp.selrovik.modelc2.domain

import app.logging.SelrovikDevice
import jp.selrovik.modelc2.data.repositories.DeviceRepository
import jp.selrovik.modelc2.device.DeviceFactory
import jp.selrovik.modelc2.moredetail.MoreDetailViewState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GetDeviceInformationUseCase(
    private val repository: DeviceRepository,
    private val selrovik: SelrovikDevice,
) {
    fun getDeviceInformation(): Flow<MoreDetailViewState> = flow {
        val currentHmi =
            if (repository.isAuthenticated()) {
                DeviceFactory.createSampleDevice()
            } else {
                repository.getCurrentHmi().data
            }

        val hmiId = currentHmi?.indicatorId ?: "--"
        val mcId = selrovik.serialNumber ?: "--"

        // The fallbacks -1 and 200 fall outside the shown ranges, so a missing battery shows "--
        // %" for both values and raises no warning.
        val batteryLevel = selrovik.battery?.adjustedSoc ?: -1
        val batterySoh = selrovik.battery?.sohDisplay ?: 200
        val batterySerialNumber = selrovik.battery?.modelCode ?: "--"

        // Zero also shows "-- %", because only a level above 0 is printed as a percentage.
        val batteryLevelDisplay = if (batteryLevel > 0) "${batteryLevel}%" else "-- %"
        val batterySohDisplay = if (batterySoh <= 100) "$batterySoh%" else "-- %"
        // The warning appears for 69 but not for 70.
        val showBatterySohNotice = batterySoh < 70

        emit(
            MoreDetailViewState(
                hmiSerialNumber = hmiId,
                mcSerialNumber = mcId,
                batteryLevel = batteryLevelDisplay,
                batteryHealth = batterySohDisplay,
                batteryHealthWarning = showBatterySohNotice,
                batterySerialNumber = batterySerialNumber,
            )
        )
    }
}
