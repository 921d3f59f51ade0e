/*
 * Pair of hooks called when a component starts and stops.
 */
package app.logging

interface Lifecycle {

	fun onStart()

	fun onStop()
}
