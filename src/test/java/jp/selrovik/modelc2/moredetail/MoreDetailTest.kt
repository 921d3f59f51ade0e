/*
 * Drives the more detail screen through the app: its rows, the dialogs they open, the miles
 * switch, release pairing in normal, missing-record and trial states, and the back key.
 * `openMoreDetail` writes the sample HMI straight into `DeviceRepository` instead of pairing
 * through the UI, then launches and lets home connect. Rows are read from the adapter's
 * `currentList`. Relaunching with `close()` then `launch()` checks what was persisted.
 */
package jp.selrovik.modelc2.moredetail

import androidx.recyclerview.widget.RecyclerView
import jp.selrovik.modelc2.R
import jp.selrovik.modelc2.data.repositories.DeviceRepository
import jp.selrovik.modelc2.data.repositories.HmiDao
import jp.selrovik.modelc2.device.Device
import jp.selrovik.modelc2.moredetail.MoreDetailListAdapter.Content.Item
import jp.selrovik.modelc2.moredetail.MoreDetailListAdapter.Content.SwitchItem
import jp.selrovik.modelc2.stubs.BackendStub.Companion.SAMPLE_HMI
import jp.selrovik.modelc2.stubs.ChairStub
import jp.selrovik.modelc2.stubs.Phone
import jp.selrovik.modelc2.top.AuthenticationMode
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/** More detail, release pairing and the back key, run through the app against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class MoreDetailTest {
    private val phone = Phone()
    /**
     * Resolved from Koin on each use, so it follows whichever context the current launch started.
     */
    private val repository get() = GlobalContext.get().get<DeviceRepository>()

    @After
    fun tearDown() {
        stopKoin()
    }

    /** Launches with the sample HMI stored, as after pairing, lets home connect, and opens more detail. */
    private fun openMoreDetail() {
        runBlocking {
            // Fills the same fields pairing does: `uuid` from `bleUuid` and `rawId` from
            // `blePassword`.
            repository.saveHmi(Device(SAMPLE_HMI.serialNumber).apply { uuid = SAMPLE_HMI.bleUuid; rawId = SAMPLE_HMI.blePassword })
            repository.setAuthenticationMode(AuthenticationMode.NORMAL)
        }
        phone.launch()
        // Gives home time to connect before the menu is used.
        phone.idle(3000)
        more()
    }

    /** Picks more detail from home's menu and gives its list the moment it takes to load. */
    private fun more() {
        phone.menu("more_detail")
        phone.idle(300)
    }

    private fun rows() = (phone.activity.findViewById<RecyclerView>(R.id.recyclerView).adapter as MoreDetailListAdapter).currentList.toList()

    @Test
    fun moreDetailShowsTheChairAndSwitchesToMiles() {
        // State of charge 97 and health 65; the rows below show charge 99% and health 65% with the
        // warning flag set.
        phone.chair.battery = ChairStub.Battery(soc = 97, soh = 65)
        openMoreDetail()
        // Rows with an empty body are dropped before comparing, so only filled items count.
        assertEquals(
            listOf(
                Item("HMI serial number", SAMPLE_HMI.serialNumber), Item("MC serial number", phone.chair.mcSerial),
                Item("Battery charge", "99%"), Item("Battery health", "65%", true),
                Item("Battery serial number", "WC240A3****12345"), Item("App version", "1.0.2")
            ),
            rows().filterIsInstance<Item>().filter { it.body.isNotEmpty() }
        )
        // Each tappable row opens its own dialog, which is closed before the next tap.
        phone.tap("Battery health")
        assertEquals(R.id.moreDetailWarningDialogFragment, phone.destination())
        phone.tap("Close")
        phone.tap("Firmware update")
        assertEquals(R.id.firmwareUpdateDialogFragment, phone.destination())
        phone.tap("Close")
        phone.tap("Log upload")
        assertEquals(R.id.logUploadDialogFragment, phone.destination())
        phone.tap("Cancel")

        phone.tap("Show distances in miles")
        phone.idle(300)
        // The switch writes through to the repository.
        assertTrue(runBlocking { repository.observeIsMile().first() })
        phone.tap("Navigate up")
        phone.idle(300)
        // Back on home, exactly two texts read "mi".
        assertEquals(2, phone.screen().count { it == "mi" })
        phone.tap("Profile")
        phone.idle(300)
        phone.tap("Low")
        // The Low profile's text then speaks in mph; the screen texts are the failure message.
        assertTrue(phone.screen().toString(), phone.screen().any { "mph" in it })

        phone.close()
        phone.launch()
        more()
        // After a relaunch the switch is the first row and still on.
        assertEquals(SwitchItem("Show distances in miles", true), rows().first())
    }

    @Test
    fun releaseForgetsTheChairAndGoesBackToTop() {
        openMoreDetail()
        // The first tap hits the row, the second the confirm dialog's button of the same name.
        phone.tap("Release pairing")
        phone.tap("Release pairing")
        phone.idle(300)
        assertEquals(R.id.topFragment, phone.destination())
        assertFalse(phone.chair.connected)
        // The release removed the stored HMI.
        assertNull(GlobalContext.get().get<HmiDao>().findCurrent())

        phone.close()
        phone.launch()
        // With nothing stored, a relaunch stays on top.
        assertEquals(R.id.topFragment, phone.destination())
    }

    @Test
    fun releaseWithNothingStoredShowsTheSnackbar() {
        openMoreDetail()
        // The DAO's delete removes the record, as the release does.
        GlobalContext.get().get<HmiDao>().delete(SAMPLE_HMI.serialNumber)
        phone.tap("Release pairing")
        phone.tap("Release pairing")
        phone.idle(300)
        // With no record to release, a snackbar shows and the screen stays on more detail.
        assertTrue(phone.screen().contains("The pairing could not be released."))
        assertEquals(R.id.moreDetailFragment, phone.destination())
    }

    @Test
    fun releaseInTrialEndsTheTrial() {
        phone.launch()
        phone.tap("Try without a wheelchair")
        phone.idle(500)
        assertTrue(repository.isAuthenticated())
        more()
        // In trial, the second row shows the sample device's serial, 123062416.
        assertEquals(Item("HMI serial number", "123062416"), rows()[1])
        phone.tap("Release pairing")
        phone.tap("Release pairing")
        phone.idle(300)
        // Releasing in trial ends the authenticated state and returns to top.
        assertFalse(repository.isAuthenticated())
        assertEquals(R.id.topFragment, phone.destination())
    }

    @Test
    fun backAsksBeforeClosing() {
        phone.launch()
        phone.back()
        // Back on home asks first; Cancel dismisses and the activity keeps running, while OK
        // finishes it.
        assertTrue(phone.screen().contains("Close the app?"))
        phone.tap("Cancel")
        assertFalse(phone.screen().contains("Close the app?"))
        assertFalse(phone.activity.isFinishing)
        phone.back()
        phone.tap("OK")
        assertTrue(phone.activity.isFinishing)
    }
}
