/*
 * Posts a notification when a broadcast arrives, taking the notification id from the ID extra and
 * the text from the Title extra. Tapping it opens MainActivity through an immutable PendingIntent,
 * and the same id serves as both the request code and the notify id. On Android O and later a
 * high-importance channel is registered on every receive and assigned to the builder.
 */
package com.tellalio.android.argus.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.tellalio.android.argus.R
import com.tellalio.android.argus.main_menu.MainActivity

class NotificationPublisher : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // This channel id only serves the builder's constructor; on O and later it is replaced by
        // NOTIFICATION_CHANNEL_ID below.
        val notificationBuilder = NotificationCompat.Builder(context, "notify_001")
        val mainActivityIntent = MainActivity.createStartingIntent(context, 2)
        // Using the notification id as the request code keeps pending intents for different ids
        // distinct; a missing extra gives 0.
        notificationBuilder.setContentIntent(PendingIntent.getActivity(context, intent.getIntExtra(NotificationPublisher.NOTIFICATION_ID, 0), mainActivityIntent, PendingIntent.FLAG_IMMUTABLE))
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher_round)
        notificationBuilder.setAutoCancel(true)
        // Priority applies below O; from O on the channel's IMPORTANCE_HIGH governs instead.
        notificationBuilder.priority = NotificationCompat.PRIORITY_MAX
        // The Title extra becomes the body text; no content title is set, and a missing extra
        // leaves the text null.
        notificationBuilder.setContentText(intent.getStringExtra(TITLE))
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channelName = "NOTIFICATION_CHANNEL_NAME"
            val notificationChannel = NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, importance)
            notificationManager.createNotificationChannel(notificationChannel)
            notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID)
        }
        val notification = notificationBuilder.build()
        // Reposting with an id already shown replaces that notification instead of adding another.
        notificationManager.notify(intent.getIntExtra(NotificationPublisher.NOTIFICATION_ID, 0), notification)
    }

    companion object {
        const val NOTIFICATION_ID = "ID"
        const val TITLE = "Title"
        const val NOTIFICATION_CHANNEL_ID = "10001"
    }
}
