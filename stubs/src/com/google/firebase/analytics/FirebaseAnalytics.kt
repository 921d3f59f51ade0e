// Stand-in for com.google.firebase.analytics.FirebaseAnalytics. Firebase Analytics is an
// analytics service that can't be reached here, so this one only records the logged events.
package com.google.firebase.analytics

import android.os.Bundle

class FirebaseAnalytics internal constructor() {
    private val logged = mutableListOf<Pair<String, Bundle?>>()

    /** Every event logged so far, oldest first: its name and parameters. */
    val events: List<Pair<String, Bundle?>> get() = synchronized(logged) { logged.toList() }

    fun logEvent(name: String, params: Bundle?) {
        synchronized(logged) { logged += name to params }
    }
}
