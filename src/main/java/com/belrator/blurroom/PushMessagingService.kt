/*
 * Turns each incoming push message into a system notification. Tapping it opens the room link
 * named in the message data or, when there is none, the app's launcher activity.
 */
package com.belrator.blurroom

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import com.belrator.blurroom.i18n.AppLanguage
import com.belrator.blurroom.utils.RoomLinks
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * Gelen push bildirimlerini gösterir. Oda kimliği taşıyan bildirime dokunmak odanın bağlantısını
 * açar; MainActivity onu PendingRoom'a verir.
 */
class PushMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(message: RemoteMessage) {
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // The channel must exist before posting; creating a channel whose id already exists does
        // not add a second one.
        manager.createNotificationChannel(NotificationChannel(CHANNEL, "BlurRoom", NotificationManager.IMPORTANCE_HIGH))
        val roomId = message.data["roomId"]
        // A missing or blank roomId falls back to the launcher intent, which can be null.
        // Otherwise this is a VIEW intent for the room URL, limited to this package so no other
        // app handles it.
        val open = if (roomId.isNullOrBlank()) packageManager.getLaunchIntentForPackage(packageName)
            else Intent(Intent.ACTION_VIEW, Uri.parse(RoomLinks.roomUrl(roomId, AppLanguage.code))).setPackage(packageName)
        val notification = Notification.Builder(this, CHANNEL)
            .setContentTitle(message.notification?.title)
            .setContentText(message.notification?.body)
            .setSmallIcon(android.R.drawable.stat_notify_chat)
            .setAutoCancel(true)
            .setContentIntent(open?.let { PendingIntent.getActivity(this, 0, it, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT) })
            .build()
        // Ids count up from 100 within the process, so each message gets its own notification
        // instead of replacing the previous one.
        manager.notify(nextId++, notification)
    }

    companion object {
        private const val CHANNEL = "pushes"
        private var nextId = 100
    }
}
