/*
 * Checks what the more-detail use case shows for a given battery frame. info() stores the battery
 * as CSV in the device's saved data, or stores none, and then takes the first state from the use
 * case's flow.
 */
package jp.selrovik.modelc2.moredetail

import app.logging.LogLevel
import app.logging.SelrovikDevice
import app.logging.SelrovikDevice.Battery
import jp.selrovik.modelc2.domain.GetDeviceInformationUseCase
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/** The display rules of GetDeviceInformationUseCase and the battery level conversion they show. */
@RunWith(RobolectricTestRunner::class)
class DeviceInformationRulesTest {
    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * Only SOC and health vary; the other fields match the battery frame parsed in ProtocolTest.
     */
    private fun battery(soc: Int, soh: Int) = Battery(soc, soh, 1, 1, 2, 3, 4, 10, 3, "74565")

    /** What more detail shows with nothing stored and the chair's last battery frame [battery]. */
    private fun info(battery: Battery?): MoreDetailViewState {
        val koin = GlobalContext.get()
        koin.get<SelrovikDevice>().restoreSavedData(SelrovikDevice.SavingDataSet(strPackedBattery = battery?.toCsv()))
        return runBlocking { koin.get<GetDeviceInformationUseCase>().getDeviceInformation().first() }
    }

    @Test
    fun unknownValuesShowDashes() {
        // With no battery, every value shows dashes and no warning. A SOC of 0 also shows "-- %".
        assertEquals(MoreDetailViewState("--", "--", "-- %", "-- %", false, "--"), info(null))
        assertEquals("-- %", info(battery(0, 95)).batteryLevel)
    }

    @Test
    fun healthUnder70GetsTheNoticeAndOver100IsUnknown() {
        // Health 69 gets the warning, 70 and 100 do not, and 101 shows dashes.
        assertEquals(listOf("69%" to true, "70%" to false, "100%" to false, "-- %" to false),
            listOf(69, 70, 100, 101).map { info(battery(50, it)).let { s -> s.batteryHealth to s.batteryHealthWarning } })
    }

    @Test
    fun adjustedSocFollowsTheLogLevelThresholds() {
        // SOC 99 maps to TYPE1, 98 to 73 to TYPE2, 72 to 47 to TYPE3, and 46 to 1 to TYPE4.
        // adjustedSoc gives 100 for 99 and 98, 75 for 73, 73 for 72 and 48 for 47, and keeps 46
        // and 1.
        val levels = listOf(99, 98, 73, 72, 47, 46, 1).map { LogLevel.fromValue(it) }
        assertEquals(listOf(LogLevel.TYPE1, LogLevel.TYPE2, LogLevel.TYPE2, LogLevel.TYPE3, LogLevel.TYPE3, LogLevel.TYPE4, LogLevel.TYPE4), levels)
        assertEquals(listOf(100, 100, 75, 73, 48, 46, 1), listOf(99, 98, 73, 72, 47, 46, 1).map { battery(it, 90).adjustedSoc })
    }
}
