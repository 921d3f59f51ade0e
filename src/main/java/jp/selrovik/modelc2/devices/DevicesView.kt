package jp.selrovik.modelc2.devices

import app.logging.SelrovikDevice
import jp.selrovik.modelc2.BaseView

/**
 * デバイス一覧表示
 */
interface DevicesView : BaseView<DevicesPresenter> {

  // デバイスなし表示
  fun showNoDevices()

  // デバイス表示
  fun showDevices(selrovik: SelrovikDevice)

  // タイトル表示
  fun showTitle()
}
