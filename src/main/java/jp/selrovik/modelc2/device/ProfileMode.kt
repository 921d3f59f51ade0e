/*
 * Holds one selectable profile: resource ids for its name, description and image, its detail text,
 * its mode number, its parsed chunk and a mutable check flag.
 */
package jp.selrovik.modelc2.device

import app.logging.SelrovikDevice.SpeedProfileChunk

data class ProfileMode(
    val name: Int,
    val description: Int,
    val moreInfo: String,
    val image: Int,
    val modeNum: Int,
    val speedProfileChunk: SpeedProfileChunk,
    var isChecked: Boolean = false
)
