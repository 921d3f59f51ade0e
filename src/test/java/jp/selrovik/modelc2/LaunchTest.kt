/*
 * Checks a cold start under Robolectric: Phone launches MainActivity, then the test reads Koin's
 * global context, the current navigation destination and the top screen's buttons.
 */
package jp.selrovik.modelc2

import jp.selrovik.modelc2.stubs.Phone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @After
    fun tearDown() {
        // Koin's context is global, so each test stops it; otherwise the next start would find one
        // still running.
        stopKoin()
    }

    /** MyApplication starts Koin, MainActivity launches, the top screen shows its three buttons. */
    @Test
    fun launchShowsTopScreen() {
        val phone = Phone()
        val activity = phone.launch()

        assertTrue(GlobalContext.getOrNull() != null)
        assertEquals(R.id.topFragment, phone.destination())
        for (id in listOf(R.id.topPrimaryButton, R.id.topSecondaryButton, R.id.topTertiaryButton)) {
            assertTrue(activity.findViewById<android.view.View>(id).isShown)
        }
    }
}
