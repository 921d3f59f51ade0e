/*
 * Serializable HMI data holding an optional BLE object and an optional UUID read from the ble_uuid
 * key.
 */
package jp.selrovik.modelc2.data.entities

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class HMI(
  val ble: BLE? = null,
  @SerialName("ble_uuid")
  val bleUuid: String? = null
) {
  init {
    // Both fields default to null, so an instance with neither set fails here with
    // IllegalArgumentException.
    require(ble != null || bleUuid != null) { "Either parameter is necessary" }
  }
}
