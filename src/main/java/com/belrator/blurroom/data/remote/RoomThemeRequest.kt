/*
 * Serializable request that sets an integer theme for a room, with requestId defaulting to
 * newRequestId().
 */
package com.belrator.blurroom.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class RoomThemeRequest(
    val roomId: String,
    val theme: Int,
    val requestId: String = newRequestId(),
)
