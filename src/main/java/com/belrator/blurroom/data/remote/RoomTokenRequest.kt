/*
 * Serializable request body carrying only the identifier of one room.
 */
package com.belrator.blurroom.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class RoomTokenRequest(
    val roomId: String
)
