package jp.selrovik.modelc2.adapter

/**
 * Used as a wrapper for data that is exposed via a LiveData that represents an event.
 */
open class Event<out T>(private val content: T) {

    /**
     * Not synchronized; the handled flag assumes access from a single thread such as the main
     * thread.
     */
    private var handled = false

    /**
     * Returns the content and prevents its use again.
     */
    fun getContentIfNotHandled(): T? {
        // The first call returns the content and every later call returns null, so only one
        // consumer ever sees it.
        return if (handled) {
            null
        } else {
            handled = true
            content
        }
    }

    fun hasBeenHandled(): Boolean {
        return handled
    }
}
