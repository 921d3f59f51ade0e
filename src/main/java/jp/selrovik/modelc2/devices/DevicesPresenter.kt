package jp.selrovik.modelc2.devices

import jp.selrovik.modelc2.BasePresenter

/**
 * デバイス一覧表示アクション
 *
 */
interface DevicesPresenter : BasePresenter {
  // デバイス登録処理
  fun onAddClicked()
}
