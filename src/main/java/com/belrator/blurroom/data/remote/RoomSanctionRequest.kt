/*
 * Serializable request body holding a room, a user, a sanction mode, nullable hours and a reason.
 */
package com.belrator.blurroom.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class RoomSanctionRequest(
    val roomId: String,
    val userId: String,
    val mode: String,
    val hours: Int?,
    val reason: String
)
