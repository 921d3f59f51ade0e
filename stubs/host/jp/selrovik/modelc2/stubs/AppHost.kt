/*
 * The host that starts the app here: Robolectric plays the phone (see Phone). Run it with
 *   mvn -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false [-Dapp.steps="..."]
 * It starts the backend stand-in, puts the chair stand-in in range, launches MainActivity and
 * prints what the screen shows (its visible texts and buttons). app.steps, separated by ';', are
 * then done in turn, printing the screen after each: tap:TEXT, type:HINT=VALUE, wait:MILLIS,
 * menu:ID_NAME, back, relaunch (relaunch:devices starts DevicesActivity, the stored devices list).
 * -Dapp.locale=zh runs the phone in that locale (Robolectric sets its own, whatever the JVM's).
 */
package jp.selrovik.modelc2.stubs

import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppHost {
    @Test
    fun run() {
        System.getProperty("app.locale")?.let { RuntimeEnvironment.setQualifiers(it) }
        val phone = Phone()
        phone.launch()
        print("launch", phone)
        for (step in System.getProperty("app.steps", "").split(';').map { it.trim() }.filter { it.isNotEmpty() }) {
            val (verb, arg) = (step.split(':', limit = 2) + "").let { it[0] to it[1] }
            when (verb) {
                "tap" -> phone.tap(arg)
                "type" -> phone.type(arg.substringBefore('='), arg.substringAfter('='))
                "wait" -> phone.idle(arg.toLong())
                "menu" -> phone.menu(arg)
                "back" -> phone.back()
                "relaunch" -> { phone.close(); if (arg == "devices") phone.launchDevices() else phone.launch() }
                else -> error("unknown step $step")
            }
            print(step, phone)
        }
        stopKoin()
    }

    private fun print(step: String, phone: Phone) {
        println("=== $step ===")
        phone.screen().forEach { println(it) }
    }
}
