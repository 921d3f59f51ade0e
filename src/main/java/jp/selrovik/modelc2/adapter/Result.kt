/*
 * Sealed base of Success and Failure, where data is null unless Success overrides it.
 */
package jp.selrovik.modelc2.adapter

sealed class Result<out T : Any> {
    open val data: T?
        get() = null
}
