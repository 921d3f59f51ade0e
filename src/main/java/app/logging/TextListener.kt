/*
 * Callback that receives one string of text per call.
 */
package app.logging

interface TextListener {

	fun onText(text: String)

}
