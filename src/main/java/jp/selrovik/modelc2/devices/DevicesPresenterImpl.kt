/*
 * Drives the device list view. It registers itself with the view when constructed, and start()
 * shows the title and then the devices, using the stored SelrovikDevice.
 */
package jp.selrovik.modelc2.devices

import app.logging.SelrovikDevice

/**
 * デバイス一覧表示アクション
 *
 * @property view デバイス一覧ビューオブジェクト
 */
class DevicesPresenterImpl(view: DevicesView, selrovik: SelrovikDevice) : DevicesPresenter {
  private val view = view
  private val selrovik = selrovik

  init {
    // アクションにビューオブジェクトを登録
    view.setPresenter(this)
  }

  override fun onAddClicked() {

    view.showNoDevices()
  }

  override fun start() {
    // タイトル表示
    view.showTitle()

    // デバイス表示
    view.showDevices(selrovik)
  }
}
