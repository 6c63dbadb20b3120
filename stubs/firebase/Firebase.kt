// Stand-in for Firebase (analytics, ktx entry point, cloud messaging), a cloud service that can't
// be had here. Only the members the app calls: Firebase.analytics, FirebaseMessaging.getInstance()
// .token (a Task whose token is made on this machine), FirebaseMessagingService and RemoteMessage.
package com.google.firebase.ktx

/** Entry point of the Kotlin extensions, as `Firebase.analytics`. */
object Firebase
