/*
 * Serializable token reply with connection URL, room, publish rights and expiry; missing video and
 * camera flags decode as false.
 */
package com.belrator.blurroom.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class TokenResponse(
    val token: String,
    val url: String,
    val roomName: String,
    val canPublish: Boolean,
    val expiresAt: Long,
    val canPublishVideo: Boolean = false,
    val cameraGranted: Boolean = false,
)
