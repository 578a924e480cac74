/*
 * Serializable payload for reporting a user; only reportedUserId, kind and reason lack defaults.
 */
package com.belrator.blurroom.shared.moderation

import kotlinx.serialization.Serializable

/**
 * Properties with defaults may be absent from decoded input and take their default values.
 */
@Serializable
internal data class ReportBody(
    val reportedUserId: String,
    val becameFriends: Boolean = false,
    val kind: String,
    val reason: String,
    val note: String = "",
    val roomId: String = "",
)
