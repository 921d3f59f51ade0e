/*
 * Serializable wrapper around one required string named device.
 */
package jp.selrovik.modelc2.data.entities

import kotlinx.serialization.Serializable

@Serializable
data class UpdatePartsEntity(
    val device: String
)
