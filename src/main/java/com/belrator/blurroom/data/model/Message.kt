/*
 * Turns a message into a short preview string and defines the reaction emojis.
 */
package com.belrator.blurroom.data.model

import com.belrator.blurroom.i18n.L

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
