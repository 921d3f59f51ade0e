/*
 * Covers the device list screen and the HmiDao behind it. Rows are inserted through the DAO from
 * the running Koin graph. Phone then launches the list, taps items by their shown text and reads
 * views. The second test drives the DAO directly to pin down its ordering, replace and delete
 * rules.
 */
package jp.selrovik.modelc2.devices

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import java.util.Date
import jp.selrovik.modelc2.MyApplication
import jp.selrovik.modelc2.R
import jp.selrovik.modelc2.data.repositories.HmiDao
import jp.selrovik.modelc2.device.Device
import jp.selrovik.modelc2.stubs.Phone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DevicesTest {
    @After
    fun tearDown() {
        stopKoin()
        // Tapping a row sets this static field, so it is cleared for the next test.
        MyApplication.selectedId = ""
    }

    /**
     * A getter rather than a stored value, because each test has its own Koin graph.
     */
    private val dao get() = GlobalContext.get().get<HmiDao>()

    /**
     * updatedAt sets findAll's default order and decides which row findCurrent returns.
     */
    private fun device(id: String, updated: Long, label: String? = null) =
        Device(id).apply { updatedAt = Date(updated); uuid = "uuid-$id"; description = "d-$id"; this.label = label }

    /** Two stored devices listed; selecting one opens MainActivity and marks it; delete from the menu removes the other. */
    @Test
    fun listSelectAndDelete() {
        val phone = Phone()
        dao.insert(device("SH2100001", 1000))
        dao.insert(device("SH2100002", 2000))
        val devices = phone.launchDevices()
        assertTrue(phone.screen().containsAll(listOf("Devices", "SH2100001", "SH2100002")))

        phone.tap("SH2100001")
        assertEquals("SH2100001", MyApplication.selectedId)
        assertNotNull(phone.controller)
        phone.close() // back to the list
        val list = devices.findViewById<RecyclerView>(R.id.devicesRecycler)
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        // After selection, the row at position 0 shows its connecting indicator and hides the dot.
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.devicesConnecting).visibility)
        assertEquals(View.INVISIBLE, first.findViewById<View>(R.id.devicesDot).visibility)

        // Deleting from the row menu removes SH2100002 and leaves one row, with no toast shown.
        phone.tap("Device menu")
        phone.tap("Delete")
        assertNull(dao.findByName("SH2100002"))
        assertEquals(1, list.adapter!!.itemCount)
        assertNull(ShadowToast.getLatestToast())
    }

    /** The DAO: find by id, order by a field either way, the current (latest) device, replace of the listed fields, delete. */
    @Test
    fun daoFindOrderReplaceDelete() {
        dao.insert(device("B", 2000, label = "old"))
        dao.insert(device("A", 3000))
        dao.insert(device("C", 1000))
        // The default order is updatedAt ascending: 1000, 2000, 3000 gives C, B, A. Ordering by
        // indicatorId descending gives the same list.
        assertEquals(listOf("C", "B", "A"), dao.findAll().map { it.indicatorId })
        assertEquals(listOf("C", "B", "A"), dao.findAll("indicatorId", descending = true).map { it.indicatorId })
        // The latest updatedAt, A at 3000, is the current device.
        assertEquals("A", dao.findCurrent()!!.indicatorId)
        assertEquals("uuid-B", dao.findByName("B")!!.uuid)
        assertNull(dao.findByName("X"))

        // replace keeps the stored indicatorId, description and updatedAt (B, d-B, 2000) and takes
        // uuid, idValue and label from the given device. An unknown id returns null.
        val replaced = dao.replace("B", device("Z", 9000, label = "new").apply { uuid = "uuid-new"; idValue = 42; description = "other" })!!
        assertEquals(listOf("B", "uuid-new", 42L, "new", "d-B", 2000L), with(replaced) { listOf(indicatorId, uuid, idValue, label, description, updatedAt.time) })
        assertNull(dao.replace("X", device("X", 0)))

        // delete reports whether a row was removed; an unknown id and null both give false.
        assertTrue(dao.delete("B"))
        assertNull(dao.findByName("B"))
        assertFalse(dao.delete("X"))
        assertFalse(dao.delete(null))
        assertEquals(listOf("C", "A"), dao.findAll().map { it.indicatorId })
    }
}
