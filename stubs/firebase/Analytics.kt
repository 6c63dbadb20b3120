// Stand-in for Firebase Analytics (see stubs/firebase/Firebase.kt): one instance per process that
// the app holds; nothing is sent anywhere.
package com.google.firebase.analytics

/**
 * Lacks the real logEvent method.
 */
class FirebaseAnalytics private constructor() {
    companion object {
        internal val instance by lazy { FirebaseAnalytics() }
    }
}
