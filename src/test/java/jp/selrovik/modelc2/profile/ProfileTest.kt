package jp.selrovik.modelc2.profile

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import jp.selrovik.modelc2.R
import jp.selrovik.modelc2.stubs.ChairStub
import jp.selrovik.modelc2.stubs.Phone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * currentList is what the list shows once the adapter's diff has finished.
     */
    private fun modes(phone: Phone) =
        (phone.activity.findViewById<RecyclerView>(R.id.profileRecyclerView).adapter as ProfileListAdapter).currentList

    private fun checked(phone: Phone) = modes(phone).filter { it.isChecked }.map { phone.app.getString(it.name) }

    private fun hex(bytes: ByteArray) = bytes.joinToString("") { "%02X".format(it) }

    private fun visible(phone: Phone, id: Int) = phone.activity.findViewById<View>(id).visibility == View.VISIBLE

    /** Taps the apply button of the row at [position]. */
    private fun apply(phone: Phone, position: Int) {
        val list = phone.activity.findViewById<RecyclerView>(R.id.profileRecyclerView)
        // Clicks the apply button directly, because tapping the row's text opens its detail
        // instead.
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.profileApplyButton).performClick()
        phone.idle()
    }

    private fun pairAndOpenProfiles(phone: Phone) {
        phone.pair()
        phone.tap("Profile")
    }

    /** The tab lists three modes with the chair's mode checked; a row's button applies its mode; the row shows its detail. */
    @Test
    fun profileTabAppliesModeOnChair() {
        val phone = Phone()
        pairAndOpenProfiles(phone)
        assertEquals(listOf("Low", "Standard", "High"), modes(phone).map { phone.app.getString(it.name) })
        assertEquals(listOf("Standard"), checked(phone))
        assertFalse(visible(phone, R.id.profileOverlay))

        apply(phone, 0)
        phone.idle(100) // the list adapter diffs on a background thread
        assertEquals(1, phone.chair.profileMode)
        // Five speed profiles, the remote profile and the mode go to SET; the mode request to TO.
        val sent = phone.chair.received.takeLast(8)
        // Commands 4..8 are the five speed profiles and 9 is the remote profile; 10 goes twice,
        // first as the mode SET and then as the request on TO.
        assertEquals(listOf(4, 5, 6, 7, 8, 9, 10, 10), sent.map { it.command })
        assertEquals(listOf(ChairStub.SET_SELROVIK, ChairStub.TO_SELROVIK), sent.map { it.characteristic }.distinct())
        // 0F (15) is profile 1's forward speed from profile_low.
        assertEquals("040F1E280A1E280A1E2832" + "00".repeat(8) + "0F", hex(sent[0].bytes))
        // Mode 1 goes in a 20-byte SET frame; the request on TO has only four bytes.
        assertEquals("0A000001" + "00".repeat(15) + "0B", hex(sent[6].bytes))
        assertEquals("0A00000A", hex(sent[7].bytes))
        assertEquals(listOf("Low"), checked(phone))
        assertFalse(visible(phone, R.id.profileProgressBar))

        phone.tap("Low")
        val dialog = phone.screen().takeLast(3)
        assertEquals("Low", dialog[0])
        assertTrue(dialog[1].contains("1 : 1.5 km/h"))

        // The chair drops the link: the overlay blocks the list.
        phone.back()
        phone.chair.disconnect()
        phone.idle(100)
        val overlay = phone.activity.findViewById<View>(R.id.profileOverlay)
        // The overlay is both visible and clickable, so taps never reach the list.
        assertTrue(overlay.visibility == View.VISIBLE && overlay.isClickable)
    }

    /** A chair that does not answer: the progress bar shows, and hides at the five-second limit. */
    @Test
    fun unansweredApplyHidesProgressAfterLimit() {
        val phone = Phone()
        pairAndOpenProfiles(phone)
        // Muted after pairing, so only the apply goes unanswered.
        phone.chair.mute = true
        apply(phone, 0)
        assertTrue(visible(phone, R.id.profileProgressBar))
        // At the five-second limit the bar hides, and Standard stays checked because the chair
        // never confirmed.
        phone.idle(5000)
        assertFalse(visible(phone, R.id.profileProgressBar))
        assertEquals(listOf("Standard"), checked(phone))
    }

    /** Trial: the requested mode is taken at once, with no chair. */
    @Test
    fun trialTakesModeAtOnce() {
        val phone = Phone()
        phone.launch()
        phone.tap("Try without a wheelchair")
        phone.idle(200) // the trial flag is written on the IO dispatcher
        phone.tap("Profile")
        apply(phone, 0)
        phone.idle(100)
        assertEquals(listOf("Low"), checked(phone))
        // The trial sends no profile to the chair.
        assertTrue(phone.chair.profiles.isEmpty())
    }

    /** Maintenance: the tab shows the maintenance snackbar. */
    @Test
    fun maintenanceShowsSnackbar() {
        val maintenance = Phone()
        maintenance.launch()
        maintenance.tap("Maintenance pairing")
        // Maintenance pairing takes a typed serial number instead of a chair.
        maintenance.type("Serial number", "SH2100001")
        maintenance.tap("OK")
        maintenance.idle(3000)
        maintenance.tap("Profile")
        // The mode is read back from DataStore on its own thread, so the snackbar may follow the tap.
        assertTrue(maintenance.until(3000) { maintenance.screen().contains("Profiles cannot be changed in maintenance mode.") })
    }
}
