package jp.selrovik.modelc2.home

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import jp.selrovik.modelc2.R
import jp.selrovik.modelc2.data.repositories.HmiDao
import jp.selrovik.modelc2.domain.SelrovikInitUseCase
import jp.selrovik.modelc2.stubs.BackendStub
import jp.selrovik.modelc2.stubs.ChairStub
import jp.selrovik.modelc2.stubs.Phone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/** Connect and status, lock and unlock, composition update: home against both stand-ins. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * JUnit creates a new instance for each test, so every test gets a fresh Phone.
     */
    private val phone = Phone()
    private val chair get() = phone.chair

    @After
    fun tearDown() {
        stopKoin()
    }


    private val slideLock get() = phone.activity.findViewById<SlideLockView>(R.id.slideLockView)

    /** Drags the slide lock's cursor from one end to the other, as a finger does. */
    private fun slide(view: SlideLockView) {
        view.draw(Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)))
        val y = view.height / 2f
        // The drag starts half a height in from the cursor's end. For example, width 650 and
        // height 100 drag unlocked from 50 to 650.
        val (from, to) = if (view.isLocked()) view.width - y to 0f else y to view.width.toFloat()
        val t = SystemClock.uptimeMillis()
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to from, MotionEvent.ACTION_MOVE to to, MotionEvent.ACTION_UP to to)) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
        }
        // The idle lets posted work settle before the lock state is read.
        phone.idle(300)
    }

    @Test
    fun homeShowsChairStatusPollsAndReconnects() {
        phone.pair()
        val shown = phone.screen()
        for (text in listOf("82", "1234.6", "13.7")) assertTrue(shown.toString(), text in shown)
        assertTrue(phone.activity.findViewById<android.widget.TextView>(R.id.lastUpdatedAt).text.isNotBlank())

        // Polling goes on after a visit to more detail and after a pause (a system dialog); the
        // chair's change shows on the next poll.
        phone.menu("more_detail")
        phone.tap("Navigate up")
        phone.controller!!.pause().resume()
        // 200050 hundredths of a km shows as 2000.5.
        chair.odometer = 200_050
        chair.battery = chair.battery.copy(soc = 40)
        // Up to 12 s is allowed, so at least one poll must run after the resume.
        assertTrue(phone.until(12000) { "2000.5" in phone.screen() })
        assertTrue("40" in phone.screen())

        // Dropping the link from the chair's side must bring up the Reconnect button.
        chair.disconnect()
        phone.idle()
        assertTrue(phone.screen().toString(), "[Reconnect]" in phone.screen())
        phone.tap("Reconnect")
        assertTrue(phone.until(3000) { chair.authenticated })
        assertFalse("[Reconnect]" in phone.screen())
    }

    @Test
    fun slideLockLocksTheChairAndShowsItsAnswer() {
        phone.pair()
        slide(slideLock)
        assertTrue(phone.until(1000) { chair.locked })
        assertEquals(ChairStub.SET_SELROVIK, chair.received.last { it.command == ChairStub.LOCK }.characteristic)
        assertTrue(slideLock.isLocked())

        // Only the chair's answer turns the view back: the listener alone does not.
        slideLock.listener!!.onLockChanged(slideLock, false)
        assertTrue(phone.until(1000) { !slideLock.isLocked() })
        assertFalse(chair.locked)
    }

    /**
     * The progress ring is square at the specs' size. A lock set before layout, with a start padding:
     * the cursor sits at the locked end, a tap keeps the lock and a drag from the cursor unlocks.
     */
    @Test
    fun homeViewsFollowTheirSizeAndPadding() {
        phone.launch()
        val spec = View.MeasureSpec::makeMeasureSpec
        val progress = CircularProgressView(phone.activity)
        // Width exactly 100 and height at most 300 must give a 100 by 100 ring.
        progress.measure(spec(100, View.MeasureSpec.EXACTLY), spec(300, View.MeasureSpec.AT_MOST))
        assertEquals(listOf(100, 100), listOf(progress.measuredWidth, progress.measuredHeight))

        val view = SlideLockView(phone.activity).apply { setPadding(50, 0, 0, 0) }
        view.setLocked(true)
        view.measure(spec(650, View.MeasureSpec.EXACTLY), spec(100, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 650, 100)
        val t = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // A tap at x 300, away from the cursor, must not change the lock.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 300f, 50f, 0))
        }
        phone.idle(300)
        assertTrue(view.isLocked())
        slide(view)
        assertFalse(view.isLocked())
    }

    @Test
    fun maintenanceKeepsSlideLockOff() {
        phone.pair(maintenance = true)
        // In maintenance the lock is disabled, so a drag sends no lock to the chair.
        assertFalse(slideLock.isEnabled)
        slide(slideLock)
        phone.idle(500)
        assertFalse(chair.locked)
    }

    @Test
    fun mcSerialFromChairUpdatesComposition() {
        phone.pair()
        assertTrue(phone.until(3000) { Phone.backend.compositions.isNotEmpty() })
        // The chair's serial leads to exactly one composition update, stored with the device.
        assertEquals(BackendStub.Composition("SH2100001", chair.mcSerial), Phone.backend.compositions.single())
        val stored = GlobalContext.get().get<HmiDao>().findByName("SH2100001")!!
        assertEquals(chair.mcSerial, stored.modelName)
        assertEquals(BackendStub.SAMPLE_HMI.deviceSerial, stored.address)

        // The poll reads the same serial again: it is stored, so nothing is sent.
        val sent = chair.sent.size
        GlobalContext.get().get<SelrovikInitUseCase>().initialize()
        // Waits for at least four packets, so the serial has been read again before the count
        // below is checked.
        assertTrue(phone.until(1000) { chair.sent.size >= sent + 4 })
        phone.idle(500)
        assertEquals(1, Phone.backend.compositions.size)
    }
}
