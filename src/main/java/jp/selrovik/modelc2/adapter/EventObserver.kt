package jp.selrovik.modelc2.adapter

import androidx.lifecycle.Observer

/**
 * An Observer for Events, simplifying the pattern of checking if the Event's content has
 * already been handled.
 *
 * [onEventUnhandledContent] is *only* called if the Event's contents has not been handled.
 */
class EventObserver<T>(private val onEventUnhandledContent: (T) -> Unit) : Observer<Event<T>> {
    /**
     * A null event or one already handled by another observer is ignored, so the callback runs at
     * most once per Event.
     */
    override fun onChanged(event: Event<T>?) {
        event?.getContentIfNotHandled()?.let {
            onEventUnhandledContent(it)
        }
    }
}
