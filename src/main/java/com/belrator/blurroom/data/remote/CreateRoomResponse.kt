/*
 * Serializable room id with balance counts; an absent bonusRoomCredits decodes as 0.
 */
package com.belrator.blurroom.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class CreateRoomResponse(
    val roomId: String,
    val goldBalance: Int,
    val freeRoomsRemaining: Int,
    val bonusRoomCredits: Int = 0,
)
