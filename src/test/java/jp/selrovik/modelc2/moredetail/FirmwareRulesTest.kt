package jp.selrovik.modelc2.moredetail

import app.logging.SelrovikDevice.FirmwareVersions
import jp.selrovik.modelc2.data.entities.FirmwareCheckResult
import jp.selrovik.modelc2.domain.TransferFirmwareUseCase.FirmwareBank
import org.junit.Assert.assertEquals
import org.junit.Test

/** The codes the firmware update reads: banks, check results and the version texts. */
class FirmwareRulesTest {
    @Test
    fun codesMapToBanksAndCheckResults() {
        // Codes 10 and 11 pick banks A and B; any other code, 0 here, falls back to A.
        assertEquals(listOf(FirmwareBank.A, FirmwareBank.B, FirmwareBank.A), listOf(10, 11, 0).map { FirmwareBank.fromCode(it) })
        assertEquals(listOf("B", "A"), listOf(FirmwareBank.A, FirmwareBank.B).map { it.opposite().label })
        // Only 0, 1 and -1 have their own results; 100 and 7 both read as UNKNOWN.
        assertEquals(
            listOf(FirmwareCheckResult.AVAILABLE, FirmwareCheckResult.UPDATED, FirmwareCheckResult.UNAVAILABLE, FirmwareCheckResult.UNKNOWN, FirmwareCheckResult.UNKNOWN),
            listOf(0, 1, -1, 100, 7).map { FirmwareCheckResult.fromCode(it) },
        )
    }

    /** The version texts of a chair's frame are checked in ProtocolTest; here the unknown bank and the update summary. */
    @Test
    fun unknownBankAndUpdateSummaryTexts() {
        // 2024-03-15 12:00 UTC: the same day in any time zone within twelve hours.
        val versions = FirmwareVersions(0x0A0B, 0x0102, 0, 0, 0x0C, 0, 3, 1710504000L)
        // Each byte of a version prints as two decimal digits, so 0x0A0B gives "10.11"; a bank
        // that is neither A nor B prints as "--".
        assertEquals(listOf("10.11/--", "01.02/--", "2024-03-15/3"), listOf(versions.hmiVersionText, versions.motorVersionText, versions.updateSummaryText))
    }
}
