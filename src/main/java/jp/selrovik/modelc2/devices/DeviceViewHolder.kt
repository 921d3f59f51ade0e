/*
 * Holds the views of one device row and forwards taps to callbacks that can be replaced. A tap on
 * the row background runs selectClick, and a tap on the dot icon runs menuClick. The listeners are
 * attached once in init and read these fields at tap time, so the adapter can swap callbacks
 * through the setters on each bind without registering listeners again. showDot and showConnecting
 * switch which of the dot and the connecting icon is visible.
 */
package jp.selrovik.modelc2.devices

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import jp.selrovik.modelc2.R

/**
 * デバイス表示のビューホルダー
 *
 * @property indicator 表示用のテキスト・ビュー
 * @property layout 背景のビュー
 * @property dot ドットアイコンのビュー
 * @property menuClick ドット選択処理
 * @property selectClick 背景選択処理
 */
class DeviceViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

  /**
   * インジケータIDの表示
   */
  private val indicator: TextView = itemView.findViewById(R.id.devicesIndicatorId)
  /**
   * 背景
   */
  private val layout: ConstraintLayout = itemView.findViewById(R.id.devicesLayout)
  /**
   * ドット・アイコン
   */
  private val dot: ImageView = itemView.findViewById(R.id.devicesDot)

  /**
   * 接続中である表示のドット・アイコン
   */
  private val connecting: ImageView = itemView.findViewById(R.id.devicesConnecting)

  /**
   * ドット選択処理
   */
  private var menuClick: (() -> Unit)? = null

  /**
   * 背景選択処理
   */
  private var selectClick: (() -> Unit)? = null

  /**
   * Both listeners read nullable fields, so a tap before any setter is called does nothing.
   */
  init {
    // 背景選択
    layout.setOnClickListener {
      selectClick?.invoke()
    }

    // ドット選択
    dot.setOnClickListener {
      menuClick?.invoke()
    }
  }

  /**
   * ドット参照
   */
  fun getDot(): ImageView {
    return dot
  }

  /**
   * インジケータID参照
   */
  fun getIndicator(): TextView {
    return indicator
  }

  /**
   * ドットのクリックアクション参照
   */
  fun getMenuClick(): (() -> Unit)? {
    return menuClick
  }

  /**
   * 背景クリックアクション参照
   */
  fun getSelectClick(): (() -> Unit)? {
    return selectClick
  }

  /**
   * ドットのクリックアクション設定
   */
  fun setMenuClick(onClick: (() -> Unit)?) {
    menuClick = onClick
  }

  /**
   * 背景クリックアクション設定
   */
  fun setSelectClick(onClick: (() -> Unit)?) {
    selectClick = onClick
  }

  /**
   * ドット・アイコンの表示
   */
  fun showDot() {
    // INVISIBLE rather than GONE keeps the hidden icon's space, so the row layout does not shift
    // when the icons switch.
    connecting.visibility = View.INVISIBLE
    dot.visibility = View.VISIBLE
  }

  /**
   * 接続中アイコンの表示
   */
  fun showConnecting() {
    connecting.visibility = View.VISIBLE
    dot.visibility = View.INVISIBLE
  }
}
