/*
 * A serializable firmware record with a numeric id, a version and a target, plus its list of
 * FirmwareFile entries.
 */
package jp.selrovik.modelc2.data.entities

import kotlinx.serialization.Serializable

@Serializable
data class FirmwareInformation(
    val id: Int,
    val version: String,
    val target: String,
    val files: List<FirmwareFile>,
)
