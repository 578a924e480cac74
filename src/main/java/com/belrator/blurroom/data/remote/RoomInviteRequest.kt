/*
 * Serializable request body pairing a room id with a target user id.
 */
package com.belrator.blurroom.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class RoomInviteRequest(
    val roomId: String,
    val toUserId: String,
)
