/*
 * Runs when a row's dot is tapped and shows a popup menu anchored on that dot. Choosing delete
 * removes the device by its indicatorId. On success the adapter's list is reloaded from the
 * repository and the adapter is notified, and on failure a short toast is shown. The adapter's
 * context must already be set, which happens once the adapter has created a holder.
 */
package jp.selrovik.modelc2.devices

import android.widget.Toast
import androidx.appcompat.widget.PopupMenu
import jp.selrovik.modelc2.R
import jp.selrovik.modelc2.device.RealmDeviceRepository

class ShowDeviceMenuAction(
    indicatorId: String,
    devicesListAdapter: DevicesListAdapter,
    itemPosition: Int,
    holder: DeviceViewHolder
): () -> Unit {

  private val indicatorId = indicatorId

  private val devicesListAdapter = devicesListAdapter

  private val itemPosition = itemPosition

  private val holder = holder

  override fun invoke() {
    // メニューを表示して選択アクション
    val popup = PopupMenu(devicesListAdapter.context!!, holder.getDot())
    popup.inflate(R.menu.devices_item_menu)
    popup.setOnMenuItemClickListener {
      var handled = false

      // Only the delete item is handled; any other item returns false, so it is reported as
      // unhandled.
      when (it?.itemId) {

        // メニュー削除
        R.id.devicesDelete -> {
          val repository = RealmDeviceRepository()

          // 機器の削除処理
          repository.findByName(indicatorId)?.also {
            // Only when the device was deleted is the list reloaded; otherwise the failure toast
            // is shown.
            if (repository.delete(indicatorId)) {
                // アダプターのデバイス一覧用インスタンスを取得
                devicesListAdapter.deviceList = repository.findAll()

                // アダプターの広報
                devicesListAdapter.notifyItemRemoved(itemPosition)
                devicesListAdapter.notifyItemRangeChanged(itemPosition,
                    devicesListAdapter.deviceList.size)
                devicesListAdapter.notifyDataSetChanged()
              } else {
                // 表示用のトースト作成と表示
                Toast.makeText(devicesListAdapter.context,
                    devicesListAdapter.context!!.getString(R.string.devicesListAdapterDeleteFail),
                    Toast.LENGTH_SHORT)
                    .show()
            }
          }

          // The repository is closed whether or not the device was found.
          repository.close()
          handled = true
        }
      }

      handled
    }

    popup.show()
  }
}
