package com.belrator.blurroom.shared.moderation

import kotlinx.serialization.Serializable

// ── Modele ────────────────────────────────────────────────────────────────────

@Serializable
data class Appeal(
    val id: String = "",
    val userId: String = "",
    val username: String = "",
    val type: String = "",
    val sanctionReason: String = "",
    val sanctionBy: String = "",
    val sanctionByName: String = "",
    val permanent: Boolean = false,
    val until: Long? = null,
    val text: String = "",
    val status: String = "",
    val createdAt: Long = 0,
)
