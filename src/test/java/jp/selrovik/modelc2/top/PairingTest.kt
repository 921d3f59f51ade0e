/*
 * Drives pairing from the top screen: normal, maintenance, trial, a stored device and a wrong
 * passcode. Each case then checks what `HmiDao` and `DeviceRepository` hold afterwards.
 * `launchTop` must run first in tests that use `viewModel`, because it fetches the top fragment's
 * `AuthenticationViewModel`. It also waits until that view model has looked for a stored device,
 * so taps don't race the lookup. The last test calls the two authentication use cases directly, to
 * check how they refuse.
 */
package jp.selrovik.modelc2.top

import android.view.View
import androidx.lifecycle.ViewModelProvider
import jp.selrovik.modelc2.R
import jp.selrovik.modelc2.adapter.Failure
import jp.selrovik.modelc2.adapter.Result
import jp.selrovik.modelc2.data.repositories.DeviceRepository
import jp.selrovik.modelc2.data.repositories.HmiDao
import jp.selrovik.modelc2.device.Device
import jp.selrovik.modelc2.domain.ConnectionObserveUseCase.ConnectionState
import jp.selrovik.modelc2.domain.AuthenticationUseCase
import jp.selrovik.modelc2.domain.GetDeviceUseCase
import jp.selrovik.modelc2.domain.MaintenanceAuthUseCase
import jp.selrovik.modelc2.main.MainViewModel
import jp.selrovik.modelc2.stubs.BackendStub
import jp.selrovik.modelc2.stubs.Phone
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PairingTest {
    private val phone = Phone()
    private val dao get() = GlobalContext.get().get<HmiDao>()
    private val repository get() = GlobalContext.get().get<DeviceRepository>()
    /**
     * Set only by `launchTop`; reading it before then throws.
     */
    private lateinit var viewModel: AuthenticationViewModel

    @After
    fun tearDown() {
        stopKoin()
    }

    /** Idles the phone in 100 ms steps until [done], failing after [millis]. */
    private fun waitFor(millis: Long = 20_000, done: () -> Boolean) =
        check(phone.until(millis, done)) { "timed out: ${phone.screen()}" }

    /** Launches and waits until the top screen has looked for a stored device. */
    private fun launchTop() {
        phone.launch()
        // The nav host's first child is the top fragment; `ViewModelProvider` on it returns the
        // instance that fragment uses.
        val top = phone.activity.supportFragmentManager.findFragmentById(R.id.navHostFragment)!!
            .childFragmentManager.fragments.first()
        viewModel = ViewModelProvider(top).get(AuthenticationViewModel::class.java)
        waitFor { viewModel.authenticationState.value != null }
    }

    private fun pair(serial: String, password: String?) {
        // A null password picks the maintenance flow, which has no password field.
        phone.tap(if (password != null) "Pair with serial number and password" else "Maintenance pairing")
        phone.type("Serial number", serial)
        if (password != null) phone.type("Password", password)
        phone.tap("OK")
    }

    private fun authMode() = runBlocking { repository.observeAuthenticationMode().first() }

    /** The backend's answer is stored as the device, the mode is NORMAL and home opens. */
    @Test
    fun normalPairingStoresDeviceAndOpensHome() {
        launchTop()
        pair("SH2100001", "246810")
        waitFor { phone.destination() == R.id.homeFragment }

        val hmi = BackendStub.SAMPLE_HMI
        val stored = dao.findByName("SH2100001")!!
        // The stored device maps the backend reply: `uuid` from `bleUuid`, `rawId` from
        // `blePassword`, `address` from `deviceSerial` and `modelName` from `mcSerial`.
        assertEquals(hmi.bleUuid, stored.uuid)
        assertEquals(hmi.blePassword, stored.rawId)
        assertEquals(hmi.deviceSerial, stored.address)
        assertEquals(hmi.mcSerial, stored.modelName)
        assertEquals(AuthenticationMode.NORMAL, authMode())
    }

    /** No password, the mode is MAINTENANCE and home keeps the slide lock off once connected. */
    @Test
    fun maintenancePairingOpensHomeWithSlideLockDisabled() {
        launchTop()
        pair("SH2100001", null)
        waitFor { phone.destination() == R.id.homeFragment }
        val main = ViewModelProvider(phone.activity).get(MainViewModel::class.java)
        // Waits for CONNECTED before reading the slide lock.
        waitFor { main.stateLiveData.value == ConnectionState.CONNECTED }

        assertEquals(BackendStub.SAMPLE_HMI.bleUuid, dao.findByName("SH2100001")!!.uuid)
        assertEquals(AuthenticationMode.MAINTENANCE, authMode())
        assertFalse(phone.activity.findViewById<View>(R.id.slideLockView).isEnabled)
    }

    /** The trial flag makes the app authenticated with the sample device, nothing stored. */
    @Test
    fun trialOpensHomeWithSampleDevice() {
        launchTop()
        phone.tap("Try without a wheelchair")
        waitFor { phone.destination() == R.id.homeFragment }

        assertTrue(repository.isAuthenticated())
        // Takes the `data` of the first emitted result.
        val device = runBlocking { GetDeviceUseCase(repository).getDevice().first().data }
        assertEquals("123062416", device?.indicatorId)
        // Trial stores no device.
        assertTrue(dao.findAll().isEmpty())
    }

    /** A stored device sends the top screen straight on to home. */
    @Test
    fun storedDeviceGoesStraightHome() {
        // Inserted before launch, so top finds it on its first lookup and moves straight to home.
        dao.insert(Device("SH2100001").apply { uuid = BackendStub.SAMPLE_HMI.bleUuid })
        phone.launch()
        waitFor { phone.destination() == R.id.homeFragment }
    }

    /** A wrong passcode shows Unregistered on the top screen, which stays, and stores nothing. */
    @Test
    fun pairingErrorShowsOnTopScreen() {
        launchTop()
        pair("SH2100001", "135790")
        // Waits for both: the button enabled again and the Unregistered message shown.
        waitFor { viewModel.uiState.value!!.enableButton && AuthState.Unregistered.message in phone.screen() }

        assertEquals(R.id.topFragment, phone.destination())
        assertTrue(dao.findAll().isEmpty())
    }

    /** Blank fields are Denied; an unknown serial is Unregistered; one already stored is Pending; nothing is stored. */
    @Test
    fun pairingUseCasesRefuse() = runBlocking {
        // The use cases below call the backend at this URL.
        check(Phone.apiUrl.isNotEmpty())
        val normal = GlobalContext.get().get<AuthenticationUseCase>()
        val maintenance = GlobalContext.get().get<MaintenanceAuthUseCase>()
        // A Success would fail the cast, which fails the test.
        fun Result<*>.error() = (this as Failure).throwable

        assertEquals(AuthState.Denied, normal("SH2100001", "").first().error())
        assertEquals(AuthState.Denied, normal(" ", "246810").first().error())
        assertEquals(AuthState.Denied, maintenance("").first().error())
        assertEquals(AuthState.Unregistered, normal("SH9999999", "246810").first().error())
        assertEquals(AuthState.Unregistered, maintenance("SH9999999").first().error())
        assertTrue(dao.findAll().isEmpty())

        // With the serial already stored, both flows answer Pending and leave the record's empty
        // uuid as it was.
        dao.insert(Device("SH2100001"))
        assertEquals(AuthState.Pending, normal("SH2100001", "246810").first().error())
        assertEquals(AuthState.Pending, maintenance("SH2100001").first().error())
        assertEquals("", dao.findAll().single().uuid)
    }
}
