/*
 * The host that starts the app here: Robolectric plays the phone. Run it with
 *   mvn -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false
 * It starts the backend stand-in, points the app's API setting at it, launches MainActivity and
 * prints what the screen shows (its visible texts and buttons).
 */
package jp.selrovik.modelc2.stubs

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import jp.selrovik.modelc2.main.MainActivity
import org.junit.AfterClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppHost {
    companion object {
        val backend = BackendStub()

        init {
            System.setProperty("selrovik.api.url", backend.start())
        }

        @JvmStatic
        @AfterClass
        fun stopBackend() = backend.stop()

        /** The visible texts and buttons of the activity's window, top to bottom. */
        fun screen(activity: Activity): List<String> {
            val lines = mutableListOf<String>()
            fun walk(view: View) {
                if (!view.isShown) return
                when {
                    view is Button -> lines += "[${view.text}]${if (view.isEnabled) "" else " (disabled)"}"
                    view is TextView && view.text.isNotBlank() -> lines += view.text.toString()
                    view is ViewGroup -> for (i in 0 until view.childCount) walk(view.getChildAt(i))
                }
            }
            walk(activity.window.decorView)
            return lines
        }
    }

    @Test
    fun run() {
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        println("=== Selrovik: ${activity.title} ===")
        screen(activity).forEach { println(it) }
        stopKoin()
    }
}
