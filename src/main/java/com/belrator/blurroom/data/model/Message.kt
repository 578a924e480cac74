/*
 * Models one direct message, turns it into a short preview string and defines the reaction emojis.
 */
package com.belrator.blurroom.data.model

import com.belrator.blurroom.i18n.L
import dev.gitlive.firebase.firestore.Timestamp
import dev.gitlive.firebase.firestore.TimestampSerializer
import kotlinx.serialization.Serializable

/** One direct message (`messages` collection); reactions map user id to emoji. */
@Serializable
data class Message(
    val id: String = "",
    val senderId: String = "",
    val receiverId: String = "",
    val content: String = "",
    @Serializable(with = TimestampSerializer::class)
    val timestamp: Timestamp = Timestamp.now(),
    val type: MessageType = MessageType.TEXT,
    val isRead: Boolean = false,
    val reactions: Map<String, String> = emptyMap(),
    val hiddenFor: List<String> = emptyList(),
    val deletedForEveryone: Boolean = false,
    val mediaPath: String = "",
    val mediaDeleted: Boolean = false,
    val mediaDurationMs: Long = 0L,
    val viewOnce: Boolean = false,
    @Serializable(with = TimestampSerializer::class)
    val openedAt: Timestamp? = null,
    val gifUrl: String = "",
    val gifRatio: Double = 0.0,
    val replyToId: String = "",
    val replyText: String = "",
    val replySenderId: String = "",
) {
    val messageType: MessageType get() = type
}

/**
 * Order matters: deletion hides everything, then a non-blank GIF URL beats the message type, and
 * other types show raw content.
 */
fun Message.previewText(): String = when {
    deletedForEveryone -> L("Bu mesaj silindi")
    gifUrl.isNotBlank() -> "GIF"
    messageType == MessageType.PHOTO -> if (viewOnce) L("📷 Tek seferlik fotoğraf") else L("📷 Fotoğraf")
    messageType == MessageType.VOICE -> L("🎤 Sesli mesaj")
    else -> content
}

/** Mesaja verilebilecek tepkiler */
val MESSAGE_REACTIONS = listOf("❤️", "😂", "😮", "😢", "👍", "🔥", "🙏")
