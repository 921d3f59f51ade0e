/*
 * Part of the host: plays the phone and its user around the app under Robolectric. It starts the
 * backend stand-in once and points the app's API setting at it, puts the chair stand-in in range,
 * switches location on, launches MainActivity (or DevicesActivity, the devices list), grants the
 * location permission and answers the Bluetooth-enable request as a user would, and taps, types and
 * reads the screen (the activity and any dialog) by text.
 */
package jp.selrovik.modelc2.stubs

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import androidx.navigation.fragment.NavHostFragment
import java.time.Duration
import jp.selrovik.modelc2.devices.DevicesActivity
import jp.selrovik.modelc2.main.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.util.ReflectionHelpers

class Phone {
    companion object {
        val backend = BackendStub()
        private val url: String = backend.start()

        /**
         * The backend's base URL. Reading it points the app's API setting at this backend: a test
         * class with another Robolectric configuration runs in its own sandbox, with a backend of
         * its own.
         */
        val apiUrl: String get() = url.also { System.setProperty("selrovik.api.url", it) }
    }

    val app get() = RuntimeEnvironment.getApplication()
    val chair = ChairStub()
    var controller: ActivityController<MainActivity>? = null
    val activity: MainActivity get() = controller!!.get()

    /** DevicesActivity, the stored devices list, once [launchDevices] started it. */
    var devices: ActivityController<DevicesActivity>? = null
    private var devicesBehind = false

    /** Starts MainActivity with the chair in range, as the user taps the app's icon. */
    fun launch(): MainActivity {
        prepare()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        return activity
    }

    /** Starts DevicesActivity with the chair in range; a device picked there opens MainActivity (see idle). */
    fun launchDevices(): DevicesActivity {
        prepare()
        devices?.pause()?.stop()?.destroy()
        devices = Robolectric.buildActivity(DevicesActivity::class.java).setup()
        idle()
        return devices!!.get()
    }

    private fun prepare() {
        check(apiUrl.isNotEmpty())
        if (controller == null && devices == null) {
            Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
            chair.attach(app)
            shadowOf(app.getSystemService(LocationManager::class.java))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        }
    }

    /** Closes the activity, as the back dialog's OK or a swipe away does. */
    fun close() {
        controller?.pause()?.stop()?.destroy()
        // DevicesActivity, when MainActivity was opened over it, comes back to the front.
        if (devicesBehind) devices?.restart()?.resume()?.get()?.window?.decorView?.visibility = View.VISIBLE
        devicesBehind = false
        idle()
    }

    /**
     * Lets the main looper run for [millis] of its clock, answering the permission and Bluetooth
     * requests; each 100 ms step also gives background threads (HTTP, DataStore) 50 ms of real time.
     */
    fun idle(millis: Long = 0) {
        val looper = shadowOf(Looper.getMainLooper())
        var left = millis
        do {
            looper.idle()
            answerRequests()
            val step = minOf(left, 100L)
            if (step > 0) {
                Thread.sleep(step / 2)
                looper.idleFor(Duration.ofMillis(step))
            }
            left -= step
        } while (left > 0)
        looper.idle()
        answerRequests()
        looper.idle()
    }

    private fun answerRequests() {
        // DevicesActivity starts only MainActivity, which comes to the front over it.
        devices?.get()?.let { d -> generateSequence { shadowOf(d).nextStartedActivity }.firstOrNull { it.component?.className == MainActivity::class.java.name } }?.let { intent ->
            devices?.pause()?.stop()?.get()?.window?.decorView?.visibility = View.GONE
            devicesBehind = true
            controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        }
        val shadow = shadowOf(controller?.get() ?: return)
        shadow.lastRequestedPermission?.let { request ->
            shadowOf(app).grantPermissions(*request.requestedPermissions)
            ReflectionHelpers.setField(shadow, "lastRequestedPermission", null)
            activity.onRequestPermissionsResult(
                request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED }
            )
        }
        val started = shadow.nextStartedActivityForResult ?: return
        if (started.intent.action == BluetoothAdapter.ACTION_REQUEST_ENABLE) {
            shadow.receiveResult(started.intent, Activity.RESULT_OK, null)
        }
    }

    /** The root views of every window that is showing: the activity, then its dialogs. */
    private fun windows(): List<View> =
        ReflectionHelpers.getField<List<View>>(WindowManagerGlobal.getInstance(), "mViews")
            .filter { it.isShown }

    private fun views(): List<View> {
        val all = mutableListOf<View>()
        fun walk(view: View) {
            if (!view.isShown) return
            all += view
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        windows().forEach { walk(it) }
        return all
    }

    /** What the screen shows: texts, [buttons], switches and fields, top window last. */
    fun screen(): List<String> = views().mapNotNull { view ->
        when (view) {
            is CompoundButton -> "${view.text} (${if (view.isChecked) "on" else "off"})"
            is Button -> "[${view.text}]" + if (view.isEnabled) "" else " (disabled)"
            is EditText -> "<${view.hint ?: ""}: ${view.text}>"
            is TextView -> view.text.toString().takeIf { it.isNotBlank() }
            else -> null
        }
    }

    /** Taps the last shown view whose text (or content description) is [text], scrolling a list to it. */
    fun tap(text: String) {
        fun find() = views().lastOrNull {
            (it is TextView && it.text.toString() == text) || it.contentDescription?.toString() == text
        }
        var found = find()
        for (list in views().filterIsInstance<androidx.recyclerview.widget.RecyclerView>()) {
            for (dir in intArrayOf(1, -1)) {
                while (found == null && list.canScrollVertically(dir)) {
                    list.scrollBy(0, dir * list.height / 2)
                    idle()
                    found = find()
                }
            }
        }
        if (found == null && tapLink(text)) return
        val view = found ?: error("nothing shows \"$text\": ${screen()}")
        // An item of a list (a popup menu's) is picked through its list, as a touch on it does.
        generateSequence(view) { it.parent as? View }.zipWithNext().firstOrNull { it.second is android.widget.AdapterView<*> }?.let { (item, list) ->
            (list as android.widget.AdapterView<*>).getPositionForView(item).let { list.performItemClick(item, it, list.getItemIdAtPosition(it)) }
            return idle()
        }
        var target: View? = view
        while (target != null && !target.isClickable) target = target.parent as? View
        // A label beside a switch (a settings row) toggles that switch, as a tap on the row does.
        val row = view.parent as? ViewGroup
        val switch = row?.let { (0 until it.childCount).map(it::getChildAt).firstOrNull { child -> child is CompoundButton } }
        (target ?: switch ?: view).performClick()
        idle()
    }

    /** Taps a link (a URLSpan) whose words are [text] in a shown text, as a finger lifted on it does. */
    private fun tapLink(text: String): Boolean {
        for (view in views().filterIsInstance<TextView>()) {
            val spans = view.text as? android.text.Spanned ?: continue
            val span = spans.getSpans(0, spans.length, android.text.style.URLSpan::class.java)
                .firstOrNull { spans.substring(spans.getSpanStart(it), spans.getSpanEnd(it)) == text } ?: continue
            val at = (spans.getSpanStart(span) + spans.getSpanEnd(span)) / 2
            val line = view.layout.getLineForOffset(at)
            val x = view.layout.getPrimaryHorizontal(at) + view.totalPaddingLeft
            val y = (view.layout.getLineTop(line) + view.layout.getLineBottom(line)) / 2f + view.totalPaddingTop
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0))
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, x, y, 0))
            idle()
            return true
        }
        return false
    }

    /** Types [value] into the last shown field whose hint is [hint]. */
    fun type(hint: String, value: String) {
        val field = views().filterIsInstance<EditText>().lastOrNull {
            it.hint?.toString() == hint || (it.parent?.parent as? com.google.android.material.textfield.TextInputLayout)?.hint?.toString() == hint
        } ?: error("no field \"$hint\": ${screen()}")
        field.setText(value)
        idle()
    }

    /** Presses the back key. */
    fun back() {
        activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null)
        idle()
    }

    /** Picks an item of the toolbar menu by its id name (for example more_detail). */
    fun menu(idName: String) {
        val id = app.resources.getIdentifier(idName, "id", app.packageName)
        shadowOf(activity).clickMenuItem(id)
        idle()
    }

    /** Idles in 100 ms steps until [done] holds, at most [millis] of the looper's clock. */
    fun until(millis: Long, done: () -> Boolean): Boolean {
        var left = millis
        while (!done() && left > 0) {
            idle(100)
            left -= 100
        }
        return done()
    }

    /** Launches and pairs with the backend's sample HMI as the user does; waits for the chair's first status. */
    fun pair(maintenance: Boolean = false) {
        launch()
        tap(if (maintenance) "Maintenance pairing" else "Pair with serial number and password")
        type("Serial number", BackendStub.SAMPLE_HMI.serialNumber)
        if (!maintenance) type("Password", BackendStub.SAMPLE_HMI.passcode)
        tap("OK")
        check(until(12000) { chair.authenticated && "%" in screen() && "0" !in screen() }) { "not paired: ${screen()}" }
    }

    /** The id of the destination the app's navigation graph shows. */
    fun destination() = NavHostFragment.findNavController(
        activity.supportFragmentManager.findFragmentById(jp.selrovik.modelc2.R.id.navHostFragment)!!
    ).currentDestination?.id
}
