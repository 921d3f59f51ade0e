/*
 * A generic single-method callback that hands one result of type T to its receiver.
 */
package jp.selrovik.modelc2

interface ResultCallback<T> {
    fun onResult(result: T)
}
