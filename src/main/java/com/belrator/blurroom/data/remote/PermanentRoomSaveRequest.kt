package com.belrator.blurroom.data.remote

import kotlinx.serialization.Serializable

/** Save payload for a permanent room. */
@Serializable
data class PermanentRoomSaveRequest(
    val roomId: String = "",
    val name: String,
    val description: String = "",
    val capacity: Int,
    val sortOrder: Int = 0
)
