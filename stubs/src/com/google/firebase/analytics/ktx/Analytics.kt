// Stand-in for the Firebase Analytics Kotlin extensions (com.google.firebase.analytics.ktx).
// Firebase Analytics is an analytics service that can't be reached here: Firebase.analytics is one
// process-wide FirebaseAnalytics that only records events.
package com.google.firebase.analytics.ktx

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase

private val instance = FirebaseAnalytics()

val Firebase.analytics: FirebaseAnalytics get() = instance

class ParametersBuilder {
    val bundle = Bundle()

    /**
     * Strings only, unlike the real builder.
     */
    fun param(key: String, value: String) = bundle.putString(key, value)
}

inline fun FirebaseAnalytics.logEvent(name: String, block: ParametersBuilder.() -> Unit) =
    logEvent(name, ParametersBuilder().apply(block).bundle)
