/*
 * Snapshot of the device values shown in the detail list, plus whether distances are in miles.
 */
package jp.selrovik.modelc2.moredetail

data class MoreDetailViewState(
        val hmiSerialNumber: String,
        val mcSerialNumber: String,
        val batteryLevel: String,
        val batteryHealth: String,
        val batteryHealthWarning: Boolean,
        val batterySerialNumber: String,
        val isMile: Boolean = false
)
