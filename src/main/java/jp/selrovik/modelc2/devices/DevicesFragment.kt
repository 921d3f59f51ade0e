/*
 * Shows the stored devices in a vertical RecyclerView and acts as the view half of the presenter
 * pairing. onCreateView builds the list and hooks the activity's add button to the presenter.
 * onStart then calls presenter.start(), which sets the title and calls showDevices to build a
 * fresh adapter from the repository. Tapping a device in the list opens MainActivity.
 */
package jp.selrovik.modelc2.devices

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.logging.SelrovikDevice
import com.google.android.material.floatingactionbutton.FloatingActionButton
import jp.selrovik.modelc2.R
import jp.selrovik.modelc2.device.RealmDeviceRepository
import jp.selrovik.modelc2.main.MainActivity

class DevicesFragment: Fragment(), DevicesView {

  // 生成ファクトリー
  companion object {
    fun newInstance() = DevicesFragment()
  }

  // デバイス一覧のアダプター
  private lateinit var devicesListAdapter: DevicesListAdapter

  // プレゼンター
  private lateinit var presenter: DevicesPresenter

  // プレゼンターのセッター
  override fun setPresenter(presenter: DevicesPresenter) {
    // Must be called before onStart, because start() reads this lateinit field and throws if it is
    // still unset.
    this.presenter = presenter
  }

  override fun onStart() {
    super.onStart()

    // プレゼンタの初期化
    presenter.start()
  }

  // デバイス数が０である表示
  override fun showNoDevices() {
    // do nothing
  }

  // デバイス表示開始
  override fun showDevices(selrovik: SelrovikDevice) {
    // アダプターのデバイス一覧用インスタンスを取得
    devicesListAdapter = DevicesListAdapter(RealmDeviceRepository().findAll(), selrovik) {
      // 画面遷移
      startActivity(Intent(activity, MainActivity::class.java))
    }

    // アダプター定義
    recyclerView.adapter = devicesListAdapter
  }

  override fun showTitle() {
    requireActivity().setTitle(R.string.devicesNaviTitle)
  }

  /** デバイス一覧の表示用リスト */
  private lateinit var recyclerView: RecyclerView

  // フラグメントの画面表示処理
  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    val root = inflater.inflate(R.layout.devices_frag, container, false)

    // デバイス追加アクション定義
    requireActivity().findViewById<FloatingActionButton>(R.id.deviceAdd).setOnClickListener {
      // The button is looked up in the activity's layout, not in this fragment's root, so the
      // activity must already have set its content view.
      presenter.onAddClicked()
    }

    // リサイクラービューの取得
    recyclerView = root.findViewById<RecyclerView>(R.id.devicesRecycler).apply {
      // リサイクラービューのサイズは固定
      setHasFixedSize(true)

      //  リサイクラービューのレイアウトマネージャー作成
      layoutManager = LinearLayoutManager(this@DevicesFragment.context).apply {
        orientation = LinearLayoutManager.VERTICAL
      }
    }

    return root
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }
}
