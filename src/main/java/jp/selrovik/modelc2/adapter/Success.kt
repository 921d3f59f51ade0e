/*
 * A Result carrying non-null data, where responseModified defaults to true.
 */
package jp.selrovik.modelc2.adapter

data class Success<out T : Any>(
        override val data: T,
        val responseModified: Boolean = true
) : Result<T>()
