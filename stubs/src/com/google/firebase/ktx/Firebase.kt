// Stand-in for Firebase's com.google.firebase.ktx.Firebase. Firebase Analytics is an analytics
// service that can't be reached here; this is only the receiver of the analytics extension.
package com.google.firebase.ktx

object Firebase
