/*
 * Runs when a device row is tapped. If the repository finds the device, it requests a disconnect
 * on the adapter's SelrovikDevice, sets MyApplication.selecting to false and stores the device's
 * indicatorId as selectedId. It then closes the repository and calls the adapter's
 * onDeviceSelected.
 */
package jp.selrovik.modelc2.devices

import jp.selrovik.modelc2.MyApplication
import jp.selrovik.modelc2.device.RealmDeviceRepository

class SelectDeviceAction(deviceId: String, devicesListAdapter: DevicesListAdapter): () -> Unit {

  private val deviceId = deviceId

  private val devicesListAdapter = devicesListAdapter

  override fun invoke() {

    RealmDeviceRepository().also { repos ->
      repos.findByName(deviceId)?.also {

        // いったんWHILLを切断
        devicesListAdapter.selrovik.requestDisconnect()

        // 停止中
        MyApplication.selecting = false

        // 選択機器を指定
        MyApplication.selectedId = it.indicatorId

        repos.close()

        // Deviceを選択するとメインアクティビティへ移動
        devicesListAdapter.onDeviceSelected?.invoke()
      }
    }
  }
}
