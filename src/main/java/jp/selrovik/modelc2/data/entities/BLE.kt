/*
 * A serializable pair of a password and a UUID string, both of which are required.
 */
package jp.selrovik.modelc2.data.entities

import kotlinx.serialization.Serializable

@Serializable
data class BLE(
    val password: String,
    val uuid: String,
)
