/*
 * A Result that holds the thrown error, so its data stays null.
 */
package jp.selrovik.modelc2.adapter

data class Failure<out T : Any>(val throwable: Throwable) : Result<T>()
