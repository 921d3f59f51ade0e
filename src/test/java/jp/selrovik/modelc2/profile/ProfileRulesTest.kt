/*
 * Checks profile rules without a device: `SpeedProfileChunk.parse` on the `profile_low` resource
 * with its id swapped, and the "more" text of `ProfileModes` in km/h and mph.
 */
package jp.selrovik.modelc2.profile

import app.logging.SelrovikDevice.SpeedProfileChunk
import jp.selrovik.modelc2.R
import jp.selrovik.modelc2.device.ProfileModes
import lib.chair.sdk.util.ResourceReader
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ProfileRulesTest {
    @After
    fun tearDown() {
        stopKoin()
    }

    private val app get() = RuntimeEnvironment.getApplication()

    /** parse reads the id's two hex digits after 0x, Speed1..5 as profiles 1..5 and Remote; getProfile takes 1..5 only. */
    @Test
    fun parseAndProfileBounds() {
        val json = ResourceReader.read(app.resources, R.raw.profile_low)
        // Swapping "0x01" for "0x12" gives id 18, and "0x1A" gives 26, so hex letters parse too.
        val chunk = SpeedProfileChunk.parse(json.replace("\"0x01\"", "\"0x12\""))
        assertEquals(18, chunk.id)
        assertEquals(26, SpeedProfileChunk.parse(json.replace("\"0x01\"", "\"0x1A\"")).id)
        assertEquals(15, chunk.getProfile(1).forward.speed.value)
        assertEquals(35, chunk.getProfile(5).forward.speed.value)
        assertEquals(17, chunk.getProfile(5).reverse.speed.value)
        assertEquals(50, chunk.remoteProfile.power.value)
        // Profiles 0 and 6 lie outside 1..5 and throw.
        for (n in listOf(0, 6)) assertThrows(IllegalArgumentException::class.java) { chunk.getProfile(n) }
    }

    /** The "more" text gives speeds 1..4 in km/h, or scaled by 0.62 in mph. */
    @Test
    fun moreTextInKmAndMiles() {
        val km = ProfileModes(false).profileModes
        val miles = ProfileModes(true).profileModes
        assertEquals(listOf(1, 2, 3), km.map { it.modeNum })
        assertEquals("Top speed for each speed level\n1 : 3.5 km/h\n2 : 4.5 km/h\n3 : 5.5 km/h\n4 : 6.0 km/h", km[2].moreInfo)
        // `miles[0]` is Low; its first speed in `ProfileTest`, 1.5 km/h, times 0.62 is 0.93, shown
        // as 0.9.
        assertEquals("Top speed for each speed level\n1 : 0.9 mph\n2 : 1.2 mph\n3 : 1.5 mph\n4 : 1.9 mph", miles[0].moreInfo)
    }
}
