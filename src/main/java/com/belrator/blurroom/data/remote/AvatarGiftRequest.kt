/*
 * Serializable body naming an avatar and recipient user; requestId defaults to newRequestId() when
 * omitted.
 */
package com.belrator.blurroom.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class AvatarGiftRequest(
    val avatarId: String,
    val toUserId: String,
    val requestId: String = newRequestId(),
)
