/*
 * Binds a list of Device records to DeviceViewHolder rows, and each row shows its indicatorId. The
 * row matching MyApplication.selectedId shows the connecting icon. Every other row shows the dot
 * and gets new select and menu actions built from this adapter. Those actions read context,
 * deviceList, selrovik and onDeviceSelected from the adapter through its internal fields.
 */
package jp.selrovik.modelc2.devices

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.logging.SelrovikDevice
import jp.selrovik.modelc2.MyApplication
import jp.selrovik.modelc2.R
import jp.selrovik.modelc2.device.Device

/**
 * onDeviceSelected is invoked after a device is selected; the fragment passes navigation to
 * MainActivity.
 */
class DevicesListAdapter(deviceData: List<Device>, selrovik: SelrovikDevice, onDeviceSelected: (() -> Unit)?): RecyclerView.Adapter<DeviceViewHolder>() {

  internal var context: Context? = null

  internal var deviceList: List<Device> = deviceData

  internal val selrovik = selrovik

  internal var onDeviceSelected = onDeviceSelected

  // 表示要素
  override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
    val item = deviceList.get(position)
    val indicatorId = item.indicatorId

    holder.getIndicator().text = indicatorId

    if (indicatorId == MyApplication.selectedId) {
      holder.showConnecting()
    } else {
      holder.showDot()
      holder.setMenuClick(ShowDeviceMenuAction(indicatorId, this, position, holder))
      holder.setSelectClick(SelectDeviceAction(indicatorId, this))
    }
  }

  // 要素数
  override fun getItemCount(): Int {
    return deviceList.size
  }

  // 要素作成
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {

    // The context is taken from the parent when a holder is created and is used later by
    // ShowDeviceMenuAction for its popup and toast. It stays null until the first holder is made.
    context = parent.context

    // アイテムレイアウトの取得とビューホルダーの作成
    return DeviceViewHolder(LayoutInflater.from(parent.getContext())
        .inflate(R.layout.devices_list_item, parent, false))
  }
}
