package com.belrator.blurroom.shared.moderation

import kotlinx.serialization.Serializable

/**
 * Defaulted fields may be absent from input; decoding then uses those defaults.
 */
@Serializable
private data class ReportBody(
    val reportedUserId: String,
    val isPrivateRoom: Boolean = false,
    val context: String,
    val reason: String,
    val note: String = "",
    val roomId: String = "",
)
