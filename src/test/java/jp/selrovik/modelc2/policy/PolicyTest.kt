package jp.selrovik.modelc2.policy

import jp.selrovik.modelc2.R
import jp.selrovik.modelc2.data.repositories.DeviceRepository
import jp.selrovik.modelc2.domain.GetIsFirstLaunchedUseCase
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The whole class runs in zh; outsideZhNeverAsks overrides this with en.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "zh")
class PolicyTest {
    @After
    fun tearDown() {
        stopKoin()
    }

    /** The screen shows [title] as a line of its own and [body] within a text. */
    private fun shows(phone: Phone, title: String, body: String) =
        phone.screen().let { texts -> title in texts && texts.any { body in it } }

    /** The toolbar's up button, described in zh as AppCompat says "Navigate up". */
    private val UP = "转到上一层级"

    /**
     * A getter, so each use finds the instance of the current launch's Koin context.
     */
    private val repository get() = GlobalContext.get().get<DeviceRepository>()

    /** A first launch in zh shows the permission screen; accept stores the version and returns; a relaunch does not ask. */
    @Test
    fun firstLaunchInZhAsksOnceAndAcceptStoresVersion() {
        val phone = Phone()
        phone.launch()
        phone.idle(200)
        // Only a first launch in zh routes to the permission screen.
        assertEquals(R.id.permissionFragment, phone.destination())
        assertTrue(phone.screen().contains("Before you start"))
        phone.tap("Accept")
        phone.idle(200)
        assertEquals(R.id.topFragment, phone.destination())
        // Accepting stores version code 16.
        assertEquals(16, runBlocking { repository.observeAppVersionCode().first() })

        phone.close()
        phone.launch()
        phone.idle(200)
        // Stored code 16 is not below 16, so the relaunch goes straight to top.
        assertEquals(R.id.topFragment, phone.destination())
    }

    /** Declining closes the activity. */
    @Test
    fun declineFinishesActivity() {
        val phone = Phone()
        phone.launch()
        phone.idle(200)
        phone.tap("Decline")
        // Declining finishes the activity instead of navigating.
        assertTrue(phone.activity.isFinishing)
    }

    /** Outside zh the permission screen never shows. */
    @Test
    @Config(qualifiers = "en")
    fun outsideZhNeverAsks() {
        val phone = Phone()
        phone.launch()
        phone.idle(200)
        assertEquals(R.id.topFragment, phone.destination())
    }

    /** GetIsFirstLaunchedUseCase: a stored version code below 16 counts as a first launch. */
    @Test
    fun firstLaunchThreshold() {
        val phone = Phone()
        phone.launch()
        val useCase = GetIsFirstLaunchedUseCase(repository)
        // Each code is stored before the flow is read, so each reading sees that code.
        val first = listOf(0, 15, 16, 17).map { code ->
            runBlocking { repository.setAppVersionCode(code); useCase.observeFirstLaunch().first() }
        }
        assertEquals(listOf(true, true, false, false), first)
    }

    /** The footer's links and, in zh, the more detail rows open the policy screens with title and body. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text layout, so a tap lands on a link's words
    fun policyLinksAndMoreDetailRowsOpenScreens() {
        val phone = Phone()
        phone.launch()
        phone.idle(200)
        // These are the footer links on the permission screen; Accept below leaves it.
        phone.tap("privacy policy")
        assertEquals(R.id.privacyPolicyFragment, phone.destination())
        assertTrue(shows(phone, "Privacy policy", "The privacy policy text goes here."))
        phone.tap(UP)
        phone.tap("user agreement")
        assertEquals(R.id.userAgreementFragment, phone.destination())
        assertTrue(shows(phone, "User agreement", "The user agreement text goes here."))
        phone.tap(UP)
        phone.tap("Accept")

        phone.tap("Try without a wheelchair")
        phone.idle(200) // the trial flag is written on the IO dispatcher
        phone.menu("more_detail")
        phone.tap("Privacy policy")
        assertEquals(R.id.privacyPolicyFragment, phone.destination())
        phone.tap(UP)
        phone.tap("User agreement")
        assertEquals(R.id.userAgreementFragment, phone.destination())
    }
}
