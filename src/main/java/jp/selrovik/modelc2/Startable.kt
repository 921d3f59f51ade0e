/*
 * A single-method contract for objects that can be told to start.
 */
package jp.selrovik.modelc2

interface Startable {
    fun start()
}
