/*
 * Serializable request body carrying only a room id string.
 */
package com.belrator.blurroom.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class RoomIdRequest(
    val roomId: String,
)
