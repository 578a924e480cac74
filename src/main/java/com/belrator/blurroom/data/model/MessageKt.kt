/*
 * Provides the fixed reaction choices and builds a short preview string for a message.
 */
@file:JvmName("MessageKt")

package com.belrator.blurroom.data.model

val MESSAGE_REACTIONS: List<String> = listOf("❤️", "😂", "😮", "😢", "👍", "🔥", "🙏")

fun Message.previewText(): String {
    // Order matters: deletion outranks a GIF, which outranks the message type.
    if (deletedForEveryone) return "Bu mesaj silindi"
    if (gifUrl.isNotBlank()) return "GIF"
    return when (messageType) {
        MessageType.PHOTO -> if (viewOnce) "📷 Tek seferlik fotoğraf" else "📷 Fotoğraf"
        MessageType.VOICE -> "🎤 Sesli mesaj"
        else -> content
    }
}
