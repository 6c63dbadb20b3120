// Stand-in for Firebase Cloud Messaging (see stubs/firebase/Firebase.kt). The registration token is
// made on this machine: a random id for this process, kept in memory only; pushes never arrive here.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import java.util.UUID

class FirebaseMessaging private constructor() {
    /**
     * Unlike the real getToken(), whose task may complete later or fail, this token's task
     * succeeds at once.
     */
    private val registrationToken: String = UUID.randomUUID().toString().replace("-", "")

    /** The registration token, delivered to listeners on the main thread. */
    val token: Task<String>
        get() = TaskCompletionSource<String>().apply { setResult(registrationToken) }.task

    companion object {
        private val shared by lazy { FirebaseMessaging() }
        @JvmStatic
        fun getInstance(): FirebaseMessaging = shared
    }
}

/** A push message: its data payload. */
class RemoteMessage(val data: Map<String, String>)

/** The service that receives pushes and token changes; not bindable. */
abstract class FirebaseMessagingService : Service() {
    open fun onMessageReceived(remoteMessage: RemoteMessage) {}
    open fun onNewToken(token: String) {}
    override fun onBind(intent: Intent?): IBinder? = null
}
