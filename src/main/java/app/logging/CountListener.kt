/*
 * Callback that receives a single integer count on each call.
 */
package app.logging

interface CountListener {

	fun onCount(count: Int)

}
