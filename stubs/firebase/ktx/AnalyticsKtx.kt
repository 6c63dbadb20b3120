// Stand-in for firebase-analytics-ktx (see stubs/firebase/Firebase.kt).
package com.google.firebase.analytics.ktx

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase

/** The process's analytics instance. */
val Firebase.analytics: FirebaseAnalytics
    get() = FirebaseAnalytics.instance
