/*
 * Serializable pair of required string data and integer type.
 */
package jp.selrovik.modelc2.data.entities

import kotlinx.serialization.Serializable

@Serializable
data class LogWithType(
    val data: String,
    val type: Int
)
