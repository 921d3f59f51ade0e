/*
 * Hosts the navigation graph and decides, per screen, whether the toolbar and bottom bar show and
 * whether a device connection is needed. Each destination change is logged to Firebase Analytics.
 * For screens outside the two fixed lists, it starts the connect chain when none was requested
 * yet: location settings dialog, then the location permission check, then, after a fresh grant,
 * the Bluetooth enable request, and finally viewModel.connect. The flags connectionRequested and
 * reconnectOnStart, set by that listener and by the result callbacks, decide what onStart and
 * onStop do. The back key asks for confirmation before finishing.
 */
package jp.selrovik.modelc2.main

import android.Manifest
import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase

import java.util.Locale

import jp.selrovik.modelc2.R

import jp.selrovik.modelc2.adapter.EventObserver

import androidx.appcompat.widget.Toolbar
import com.google.android.material.bottomnavigation.BottomNavigationView

import org.koin.androidx.viewmodel.ext.android.viewModel

class MainActivity : AppCompatActivity() {
    companion object {

    }
    /**
     * Resolved lazily through Koin on first use, and as a ViewModel it survives configuration
     * changes, so its init collectors keep running across them.
     */
    private val viewModel: MainViewModel by viewModel<MainViewModel>()

    /**
     * Getters rather than cached fields: each access calls findViewById, so they only work after
     * setContentView in onCreate.
     */
    private val mainToolbar: Toolbar get() = findViewById(R.id.mainToolbar)
    private val mainNavigation: BottomNavigationView get() = findViewById(R.id.mainNavigation)

    /**
     * Assigned in onCreate before the destination listener is added, because that listener logs
     * through it on every navigation.
     */
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    // 接続を要求済みかどうか
    private var connectionRequested: Boolean = false

    // onStartで再接続するかどうか
    private var reconnectOnStart = true

    // 権限要求の結果を受け取ります
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first grant result is read, which matches the single permission asked for in
        // checkLocationPermission; an empty array counts as not granted.
        if (isLocationGranted(101, grantResults)) {
            // Bluetoothの有効化を要求して結果を受け取る
            requestBluetoothEnable()
        } else if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Reached when the system would still show a rationale, meaning the user denied but
            // can be asked again; the short notice reuses the dialog title string.
            Toast.makeText(this, getString(R.string.mainActivityNeedOpenAppTitle), Toast.LENGTH_LONG).show()
        }else {
            // なぜ権限が必要なのか説明するダイアログを表示する
            val builder = androidx.appcompat.app.AlertDialog.Builder(this)
            // In the remaining case no rationale is offered, as after a denial with don't ask
            // again, so the dialog sends the user to app settings instead of asking again.
            builder.setTitle(getString(R.string.mainActivityNeedOpenAppTitle))
            builder.setMessage(getString(R.string.mainActivityNeedOpenAppMsg))
            // [OK]ボタンにリスナーをセット
            builder.setPositiveButton(getString(R.string.ok)){
                    _, _ ->
                // アプリの設定画面へ誘導する
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                val uriScheme = "package"
                // The package URI makes the settings screen open this app's own details page.
                intent.data = Uri.fromParts(uriScheme, packageName, null)
                startActivity(intent)
            }
            // [Cancel]ボタンをセット
            builder.setNegativeButton(getString(R.string.cancel), null)
            // Cancel only dismisses; connectionRequested stays false, so the next regular screen
            // runs the checks again.
            builder.show()
        }
    }

    /**
     * True only for request code 101 with a non-empty result whose first entry is granted.
     */
    private fun isLocationGranted(
        requestCode: Int,
        grantResults: IntArray
    ) = requestCode == 101 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED

    // Bluetoothの有効化を要求して結果を受け取る
    // 非同期処理なので注意
    private fun requestBluetoothEnable() {
        // Code 102 routes the user's answer to onActivityResult; nothing is connected here.
        startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 102)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // REQUEST_ENABLE_BTの場合
        if (requestCode == 102) {
            // Only on RESULT_OK is the connect flag set, so onStart and onStop reconnect and
            // disconnect only after Bluetooth was actually enabled.
            if (RESULT_OK == resultCode) {
                // Bluetoothが有効
                connectionRequested = true
                // connect launches a coroutine in the view model and returns at once, so the
                // connection is not finished when this returns.
                viewModel.connect()
            }
            // A result code that is neither OK nor canceled leaves the flags untouched and shows
            // nothing.
            if (resultCode == RESULT_CANCELED) {
                // Bluetoothが無効

                // Bluetoothを有効にできない旨のダイアログを表示
                val builder = androidx.appcompat.app.AlertDialog.Builder(this)
                builder.setMessage(getString(R.string.mainActivityBtCantTurnOn))
                // OK closes the activity; no second enable request is offered.
                builder.setPositiveButton(getString(R.string.ok)) { _, _ ->
                    finish()
                }
                builder.show()
            }
        }
    }

    // 位置情報の権限が付与されているかをチェックする
    private fun checkLocationPermission() {
        // When the permission is already held, the Bluetooth enable request is skipped and connect
        // is called directly; only a fresh grant goes through requestBluetoothEnable.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // まだ位置情報の権限が付与されていない場合は権限を要求をする
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                101
            )
        } else {
            // 位置情報の権限が付与済みの場合は機器に接続をする
            connectionRequested = true
            viewModel.connect()
        }
    }

    // 位置情報の設定がオフになっている場合は設定画面を促すポップを表示
    private fun showLocationSettingsDialog() {
        val manager = getSystemService(LOCATION_SERVICE) as LocationManager
        // Only the network provider is checked, so the dialog's appearance does not depend on GPS.
        if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return
        }
        val builder = androidx.appcompat.app.AlertDialog.Builder(this)
        builder.setMessage(getString(R.string.mainActivityNeedLocation))
        builder.setNegativeButton(getString(R.string.cancel), null)
        builder.setPositiveButton(getString(R.string.ok)) { _, _ ->
            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            startActivity(intent)
        }
        // The dialog does not block the flow: checkLocationPermission runs right after it is
        // shown, so the permission prompt can appear on top of it.
        builder.show()
    }

    override fun onSupportNavigateUp(): Boolean {
        // 前の画面に戻ります
        return findNavController(R.id.navHostFragment).navigateUp()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.main_act)

        firebaseAnalytics = Firebase.analytics

        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment

        //GoogleAnalytics
        val navController: NavController = navHostFragment.navController.apply {
            addOnDestinationChangedListener { _, destination, _ ->
                val key = "${destination.label}"
                firebaseAnalytics.logEvent("screen_view") {
                    param("screen_name", key)
                    param("screen_class", key)
                }

                // Three groups: screens that need no robot connection keep the toolbar and stop
                // reconnecting in onStart; entry screens hide both bars and clear the request
                // flag; every other screen shows both bars and starts the connect chain once.
                when (destination.id) {
                    //*** ロボットに接続が不要な画面をここに設定します
                    R.id.releaseDialogFragment,
                    R.id.userAgreementFragment,
                    R.id.privacyPolicyFragment,
                    R.id.logUploadDialogFragment,
                    R.id.firmwareUpdateDialogFragment,
                    R.id.moreDetailWarningDialogFragment,
                    R.id.moreDetailFragment -> {
                        // Toolbarを表示
                        mainToolbar.visibility = View.VISIBLE
                        // BottomNavigationViewを非表示
                        mainNavigation.visibility = View.GONE
                        // onStartで再接続しない
                        reconnectOnStart = false
                    }
                    // Clearing connectionRequested makes onStop skip the disconnect, and the next
                    // regular screen repeats the location and Bluetooth checks.
                    R.id.authenticationDialogFragment,
                    R.id.permissionFragment,
                    R.id.topFragment -> {
                        // Toolbarを非表示
                        mainToolbar.visibility = View.GONE
                        // BottomNavigationViewを非表示
                        mainNavigation.visibility = View.GONE
                        // 接続要求フラグをリセットする
                        connectionRequested = false
                        reconnectOnStart = true
                    }
                    else -> {
                        // Toolbarを表示
                        mainToolbar.visibility = View.VISIBLE
                        // BottomNavigationViewを表示
                        mainNavigation.visibility = View.VISIBLE
                        // onStartで再接続する
                        reconnectOnStart = true
                        // まだ接続を要求していない場合
                        if (connectionRequested.not()) {
                            // 位置情報の設定を確認
                            showLocationSettingsDialog()
                            // 位置情報の権限を確認
                            checkLocationPermission()
                        }
                    }
                }
            }
        }

        // set the toolbar as the action bar
        setSupportActionBar(mainToolbar)

        // set up the bottom navigation view to change destinations on item selection
        mainNavigation.setupWithNavController(navController)

        // Title display is turned off, so the destination labels that
        // setupActionBarWithNavController places in the action bar stay hidden; homeFragment and
        // profileFragment count as top level and show no up arrow.
        supportActionBar?.apply {
            setDisplayShowTitleEnabled(false)
        }

        // add an AppBarConfiguration
        val appBarConfiguration =
            AppBarConfiguration(
                setOf(
                    R.id.homeFragment,
                    R.id.profileFragment
                )
            )

        // tie the action bar to the navController
        setupActionBarWithNavController(
            navController,
            appBarConfiguration
        )

        // 中国語の場合は初回起動時にpermissionFragmentへ遷移
        val locale = Locale.getDefault()
        // Only the language code is compared, so any Chinese region or script qualifies; in other
        // locales the first-launch event is never observed here.
        if (locale.language == "zh") {
            // The activity is the lifecycle owner, so LiveData delivers only while the activity is
            // at least started.
            viewModel.eventsLiveData.observe(
                this, EventObserver {
                    navController.navigate(R.id.permissionFragment)
                }
            )
        }
    }

    /**
     * Only the back key is handled; for any other key false is returned without calling super, so
     * the press is reported as unhandled.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back Key(Android標準機能)
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val builder = AlertDialog.Builder(this).apply {
                setTitle(R.string.backKeyCloseDialogTitle)
                setMessage(R.string.backKeyCloseDialogMessage)
                setPositiveButton(R.string.ok) { _, _ ->
                    finish()
                }
                setNegativeButton(R.string.cancel, null)
            }
            builder.show()
            // Returning true marks the press as handled, so leaving through the back key always
            // goes through this dialog.
            return true
        }
        return false
    }

    override fun onStart() {
        super.onStart()
        // Example: after Bluetooth was enabled on the home screen, leaving the app and returning
        // reconnects; on a no-connection screen such as moreDetailFragment, reconnectOnStart is
        // false and nothing happens.
        if (connectionRequested && reconnectOnStart) {
            viewModel.connect()
        }
    }

    override fun onStop() {
        super.onStop()
        // Disconnects on every stop once a connection was requested; onStart restores it, so the
        // robot link is held only while visible.
        if (connectionRequested) {
            // This also runs when reconnectOnStart is false. Stopping on a no-connection screen
            // disconnects, and going back to a regular screen does not reconnect, because
            // connectionRequested is still true; the link returns only at a later onStart.
            viewModel.disconnect()
        }
    }
}
