/*
 * Writes notification records to two Firestore collections from the signed-in client:
 * "notifications_queue" receives push-style items with a title, body, string data map and a sent
 * flag starting false, while "notifications" receives in-app entries with a message and a read
 * flag starting false. Each public notify function builds Turkish texts for one event type and
 * writes to the queue, to the in-app list, or to both. Both writers stamp Timestamp.now() on the
 * client and swallow every exception, so callers never learn whether a write succeeded.
 */
package com.belrator.blurroom.utils

import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.auth.auth
import dev.gitlive.firebase.firestore.Timestamp
import dev.gitlive.firebase.firestore.TimestampSerializer
import dev.gitlive.firebase.firestore.firestore
import kotlinx.serialization.Serializable

/**
 * Holds no state between calls, so the functions can be called in any order and from any
 * coroutine.
 */
object FcmNotificationHelper {

    /**
     * These are getters, not stored values, so Firebase.firestore is looked up again on every
     * access.
     */
    private val queue get() = Firebase.firestore.collection("notifications_queue")
    private val notifCol get() = Firebase.firestore.collection("notifications")

    suspend fun enqueueNotification(
        toUserId: String, title: String, body: String,
        type: String, data: Map<String, String> = emptyMap()
    ) {
        try {
            // The sender comes from the current auth session, not from a parameter; with no
            // signed-in user the item is still written with a blank sender.
            val fromUserId = Firebase.auth.currentUser?.uid ?: ""
            queue.add(QueueItem(
                toUserId = toUserId, fromUserId = fromUserId,
                title = title, body = body, type = type,
                data = data, timestamp = Timestamp.now()
            ))
        } catch (_: Exception) {}
    }

    /**
     * roomId defaults to blank, so only room invites carry a room link in the in-app entry.
     */
    private suspend fun saveToNotifications(
        toUserId: String, fromUserId: String, fromUsername: String,
        type: String, message: String, roomId: String = ""
    ) {
        try {
            notifCol.add(NotificationItem(
                toUserId = toUserId,
                fromUserId = fromUserId,
                fromUsername = fromUsername,
                type = type,
                message = message,
                timestamp = Timestamp.now(),
                roomId = roomId
            ))
        } catch (_: Exception) {}
    }

    // ── Tip bazlı hazır fonksiyonlar ──────────────────────────────────────

    suspend fun notifyFriendRequest(fromUserId: String, fromUsername: String, toUserId: String) {
        enqueueNotification(
            toUserId = toUserId,
            title = "Yeni Arkadaşlık İsteği 👋",
            body = "$fromUsername sana arkadaşlık isteği gönderdi",
            type = "friend_request",
            data = mapOf("fromUsername" to fromUsername)
        )
        // Runs after the queue write. Each writer has its own try, so a failed queue write still
        // lets this in-app entry be saved.
        saveToNotifications(toUserId, fromUserId, fromUsername, "friend_request",
            "$fromUsername sana arkadaşlık isteği gönderdi 👋")
    }

    suspend fun notifyRoomInvite(
        fromUserId: String, fromUsername: String,
        toUserId: String, roomName: String, roomId: String
    ) {
        enqueueNotification(
            toUserId = toUserId,
            title = "Oda Daveti 🎙️",
            body = "$fromUsername seni \"$roomName\" odasına davet ediyor",
            type = "room_invite",
            data = mapOf("roomId" to roomId, "fromUsername" to fromUsername)
        )
        saveToNotifications(toUserId, fromUserId, fromUsername, "room_invite",
            "$fromUsername seni \"$roomName\" odasına davet etti 🏠", roomId)
    }

    suspend fun notifyPoke(fromUserId: String, fromUsername: String, toUserId: String) {
        enqueueNotification(
            toUserId = toUserId,
            title = "Sohbet Daveti 🎙️",
            body = "$fromUsername seni sohbete çağırıyor!",
            type = "poke",
            data = mapOf("fromUserId" to fromUserId, "fromUsername" to fromUsername)
        )
        saveToNotifications(toUserId, fromUserId, fromUsername, "poke",
            "$fromUsername seni sohbete çağırıyor 🎙️")
    }

    /**
     * Only queued: chat messages get no in-app entry, and the preview is passed through uncut.
     */
    suspend fun notifyNewMessage(
        fromUsername: String, toUserId: String, preview: String
    ) {
        enqueueNotification(
            toUserId = toUserId,
            title = fromUsername,
            body = preview,
            type = "message",
            data = mapOf("fromUsername" to fromUsername)
        )
    }

    suspend fun notifyReaction(
        fromUsername: String, toUserId: String, emoji: String, preview: String
    ) {
        // The quoted preview is cut to 60 characters, e.g. a 100-character preview keeps its first
        // 60 and a 20-character one stays whole. The type reuses "message", so this item carries
        // the same type as a chat message.
        enqueueNotification(
            toUserId = toUserId,
            title = fromUsername,
            body = "Mesajına $emoji bıraktı: \"${preview.take(60)}\"",
            type = "message",
            data = mapOf("fromUsername" to fromUsername)
        )
    }

    suspend fun notifyRoomOpened(
        fromUsername: String, toUserId: String, roomName: String
    ) {
        enqueueNotification(
            toUserId = toUserId,
            title = "$fromUsername bir oda açtı! 🎙️",
            body = "\"$roomName\" odasına katılmak ister misin?",
            type = "room_opened",
            data = mapOf("fromUsername" to fromUsername, "roomName" to roomName)
        )
    }

    /**
     * Only the in-app entry is written here, with no queue item, so the callee just sees it in the
     * list later.
     */
    suspend fun notifyMissedCallDnd(
        fromUserId: String, fromUsername: String, toUserId: String
    ) {
        saveToNotifications(toUserId, fromUserId, fromUsername, "missed_call",
            "$fromUsername sizi aradı ama rahatsız etmeyin modundaydınız 🔕")
    }

    /**
     * callId and fromUserId go into the data map; unlike other call events, no in-app entry is
     * written.
     */
    suspend fun notifyIncomingCall(
        fromUserId: String, fromUsername: String,
        toUserId: String, callId: String
    ) {
        enqueueNotification(
            toUserId = toUserId,
            title = "📞 Gelen Arama",
            body = "$fromUsername seni arıyor",
            type = "incoming_call",
            data = mapOf("fromUserId" to fromUserId, "fromUsername" to fromUsername, "callId" to callId)
        )
    }

    // ── Serializable veri sınıfları ───────────────────────────────────────

    @Serializable
    private data class QueueItem(
        val toUserId: String, val fromUserId: String,
        val title: String, val body: String, val type: String,
        val data: Map<String, String>,
        @Serializable(with = TimestampSerializer::class) val timestamp: Timestamp,
        val sent: Boolean = false
    )

    /**
     * Field names become the Firestore document fields. read starts false, and TimestampSerializer
     * lets the Firestore Timestamp be encoded, as it is for the queue item's timestamp.
     */
    @Serializable
    private data class NotificationItem(
        val toUserId: String, val fromUserId: String,
        val fromUsername: String, val type: String, val message: String,
        @Serializable(with = TimestampSerializer::class) val timestamp: Timestamp,
        val read: Boolean = false, val roomId: String = ""
    )
}
