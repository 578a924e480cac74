package com.belrator.blurroom.data.model

import kotlinx.serialization.Serializable

/**
 * Read from rooms/{id}/reactions. A stored reaction carries no id of its own, so the id is empty
 * unless one is passed; the other fields must be passed explicitly.
 */
@Serializable
data class RoomReaction(
    val id: String = "",
    val userId: String,
    val emoji: String
)
