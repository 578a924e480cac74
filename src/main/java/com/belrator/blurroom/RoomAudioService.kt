/*
 * Keeps the app in the foreground while a room is open. start sends the room name and the speaker
 * flag, onStartCommand posts an ongoing notification built from them, and stop ends the service.
 * Speakers and listeners get different icons.
 */
package com.belrator.blurroom

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

/** Oda açıkken sesi arka planda sürdüren ön plan servisi; konuşmacıda mikrofon da açık kalır. */
class RoomAudioService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent or a missing extra counts as a listener.
        val speaker = intent?.getBooleanExtra(EXTRA_SPEAKER, false) == true
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager)
            .createNotificationChannel(NotificationChannel(CHANNEL, "BlurRoom", NotificationManager.IMPORTANCE_LOW))
        val notification = Notification.Builder(this, CHANNEL)
            .setContentTitle(intent?.getStringExtra(EXTRA_ROOM))
            .setSmallIcon(if (speaker) android.R.drawable.ic_btn_speak_now else android.R.drawable.ic_lock_silent_mode_off)
            .setOngoing(true)
            .build()
        // Required soon after startForegroundService, or the system stops the app. Repeated starts
        // reuse the same id, so the notification is updated in place rather than duplicated.
        startForeground(NOTIFICATION_ID, notification)
        // The system will not recreate the service after killing it.
        return START_NOT_STICKY
    }

    companion object {
        private const val CHANNEL = "room_audio"
        private const val NOTIFICATION_ID = 7
        private const val EXTRA_ROOM = "roomName"
        private const val EXTRA_SPEAKER = "isSpeaker"

        fun start(context: Context, roomName: String, isSpeaker: Boolean) {
            val intent = Intent(context, RoomAudioService::class.java)
                .putExtra(EXTRA_ROOM, roomName)
                .putExtra(EXTRA_SPEAKER, isSpeaker)
            context.startForegroundService(intent)
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, RoomAudioService::class.java))
        }
    }
}
