/*
 * Receives Firebase Cloud Messaging data messages and turns them into two kinds of system
 * notification. onMessageReceived reads the title, message, badge, idTicket and idNotifica fields
 * of the data map. A non-blank title or message goes to showNotification, which posts a one-off
 * notification that opens LaunchActivity with those values as extras. A numeric badge goes to
 * updateBadge, which keeps a single ongoing notification that carries the count. Each path
 * registers its own channel before posting, because from Android 8 a notification needs an
 * existing channel. New registration tokens are only logged.
 */
package it.zennenor.myecomap.android.common

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import it.zennenor.myecomap.android.LaunchActivity
import it.zennenor.myecomap.android.MainActivity
import it.zennenor.myecomap.android.R

class MessagingService : FirebaseMessagingService() {

    private fun showNotification (
        title: String?,
        msg: String?,
        idNotifica: String?,
        idTicket: String?
    ) {

        // Channels exist only from Android 8. Creating the channel again on every message is
        // allowed, but once it exists only its name and description are updated, so a changed
        // sound or importance here does not reach devices that already have the channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val soundUriText = "android.resource://$packageName/${R.raw.notification}";
            val notificationSoundUri: Uri = Uri.parse(soundUriText)

            val audioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build()

            val name = getString(R.string.main_channel_name)
            val descriptionText = getString(R.string.main_channel_description)
            val importance = NotificationManager.IMPORTANCE_HIGH

            val mChannel = NotificationChannel(Constants.NOTIFICATION_MAIN_CHANNEL_ID, name, importance)
            mChannel.description = descriptionText
            mChannel.setSound(notificationSoundUri, audioAttributes)

            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(mChannel)
        }

        // generate notification
        val builder = NotificationCompat.Builder(this, Constants.NOTIFICATION_MAIN_CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher_round)
            .setContentTitle(title)
            .setContentText(msg)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setAutoCancel(true)

        // notification ID must be unique for each notification per app
        val notificationId: Int = System.currentTimeMillis().toInt()

        // click on notification
        val intent = Intent(this, LaunchActivity::class.java)
        // Starting an activity from a service needs FLAG_ACTIVITY_NEW_TASK. CLEAR_TASK also drops
        // any task the app already has, so a tap always starts over from LaunchActivity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        if (title != null) intent.putExtra(Constants.ARG_PUSH_TITLE, title)
        if (msg != null) intent.putExtra(Constants.ARG_PUSH_MESSAGE, msg)
        // When both IDs arrive, only the ticket ID is passed on and idNotifica is dropped.
        if (idNotifica != null || idTicket != null) {
            if (idTicket != null) {
                intent.putExtra(Constants.ARG_ID_TICKET, idTicket)
            } else if (idNotifica != null) {
                intent.putExtra(Constants.ARG_ID_NOTIFICA, idNotifica)
            }
        }

        // The per-notification request code keeps each PendingIntent distinct. With no update
        // flag, an equal intent under the same code would return the older PendingIntent with its
        // older extras. toInt() keeps the low 32 bits of the millis, so the code may be negative.
        // Targeting Android 12+ a PendingIntent must say whether it is mutable: this one is not.
        val pendingIntent: PendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_IMMUTABLE)
        builder.setContentIntent(pendingIntent)

        // send the notification
        val notificationManager = NotificationManagerCompat.from(this)
        // The ID comes from the current time, so each message adds a new notification instead of
        // replacing the last one.
        notificationManager.notify(notificationId, builder.build())

    }

    /**
     * Shows a count on an ongoing notification in a minimal-importance channel, or removes that
     * notification when the count is zero. The whole body sits behind the Android 8 check, so on
     * older versions nothing happens.
     */
    private fun updateBadge(count: Int) {

        // set up NotificationBadge channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            val name = getString(R.string.badge_channel_name)
            val descriptionText = getString(R.string.badge_channel_description)
            val importance = NotificationManager.IMPORTANCE_MIN

            val mChannel = NotificationChannel(Constants.NOTIFICATION_BADGE_CHANNEL_ID, name, importance)
            mChannel.description = descriptionText

            val systemNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            systemNotificationManager.createNotificationChannel(mChannel)

            val notificationManager = NotificationManagerCompat.from(this)

            if (count > 0) { // show badge
                val intent = Intent(this, MainActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                }

                // A fixed request code of 0 is enough here because the intent carries no extras,
                // so getting back an earlier PendingIntent changes nothing.
                val pendingIntent: PendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE)

                val builder = NotificationCompat.Builder(this, Constants.NOTIFICATION_BADGE_CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ic_launcher_round)
                    .setContentTitle(getString(R.string.badge_notification_title))
                    .setNumber(count)
                    .setOngoing(true)
                    .setContentIntent(pendingIntent)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)

                // The fixed badge ID makes each update replace the previous badge notification,
                // and setOngoing keeps the user from swiping it away.
                notificationManager.notify(Constants.NOTIFICATION_BADGE_ID, builder.build())
            } else { // dismiss badge
                // A null tag matches the untagged notify call above.
                notificationManager.cancel(null, Constants.NOTIFICATION_BADGE_ID)
            }
        }

    }

    /**
     * Only the data map is read. For example, data {title: "", message: "Hi", badge: "3"} posts a
     * notification with the text Hi and sets the badge to 3. A badge of "0" cancels the badge, and
     * a badge of "-1" is ignored.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        Log.d("RemoteMessage", "is ${remoteMessage.data}")

        // extract parameters
        val title: String? = remoteMessage.data["title"]
        val msg: String? = remoteMessage.data["message"]
        val badge: String? = remoteMessage.data["badge"]
        val idTicket: String? = remoteMessage.data["idTicket"]
        val idNotifica: String? = remoteMessage.data["idNotifica"]

        // show the notification
        if (
            (title != null && !title.isBlank()) ||
            (msg != null && !msg.isBlank())
        ) {
            showNotification(title, msg, idNotifica, idTicket)
        }

        // update the badge on applicazione
        if (badge != null && TextUtils.isDigitsOnly(badge) && badge.toIntOrNull() != null) {
            // isDigitsOnly rejects a sign, so a parsed count is never negative. An empty field or
            // a count past Int.MAX_VALUE leaves the badge as it is.
            updateBadge(Integer.parseInt(badge))
        }

    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.d("MESSAGING", "received new token: $token")
    }
}
