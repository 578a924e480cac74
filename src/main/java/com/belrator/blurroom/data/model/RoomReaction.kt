package com.belrator.blurroom.data.model

/**
 * Has no defaults, so every field must be passed explicitly.
 */
data class RoomReaction(
    val id: String,
    val userId: String,
    val emoji: String
)
