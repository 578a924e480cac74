package com.belrator.blurroom.shared.moderation

import kotlinx.serialization.Serializable

/**
 * Bir şikâyete ait tek mesajın kanıt anlık görüntüsü.
 */
@Serializable
data class EvidenceMessage(
    val id: String = "",
    val senderId: String = "",
    val content: String = "",
    val at: Long = 0,
    val deleted: Boolean = false,
    val type: String = "TEXT",
    val senderName: String = "",
)
