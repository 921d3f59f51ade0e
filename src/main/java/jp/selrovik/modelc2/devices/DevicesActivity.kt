/*
 * Hosts the device list screen. It reuses the fragment already in devicesFrame or makes a new one,
 * then wires that fragment to a DevicesPresenterImpl with the injected SelrovikDevice. The
 * presenter registers itself with the fragment in its constructor, so this wiring must happen
 * before the fragment's onStart calls presenter.start().
 */
package jp.selrovik.modelc2.devices

import android.os.Bundle
import android.preference.PreferenceManager
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import app.logging.SelrovikDevice
import jp.selrovik.modelc2.MyApplication
import jp.selrovik.modelc2.R
import org.koin.android.ext.android.inject

/**
 * デバイス一覧のアクティビティ
 */
class DevicesActivity : AppCompatActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {

    super.onCreate(savedInstanceState)

    setContentView(R.layout.devices_act)

    val app = application as MyApplication

    // DIでWHILLデバイスを取得
    val selrovik: SelrovikDevice by inject()

    val devicesFragment = supportFragmentManager.findFragmentById(R.id.devicesFrame) as DevicesFragment?
        ?: DevicesFragment.newInstance()

    // 画面の構成オブジェクトを作成
    val presenterImpl = DevicesPresenterImpl(devicesFragment, selrovik)
  }

  // ホームボタンで画面を閉じる
  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      android.R.id.home -> {
        finish()

        return true
      }
    }

    return super.onOptionsItemSelected(item)
  }

  override fun onResume() {
    super.onResume()

    // 終了フラグ
    val sp = PreferenceManager.getDefaultSharedPreferences(this)
    // When the "back" preference is true, this screen closes each time it returns to the
    // foreground.
    val back = sp.getBoolean("back", false)
    if (back) {
      finish()
    }
  }
}
