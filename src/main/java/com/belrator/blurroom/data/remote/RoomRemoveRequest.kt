/*
 * Serializable request naming a room and a user, with an optional hour count.
 */
package com.belrator.blurroom.data.remote

import kotlinx.serialization.Serializable

/**
 * With default Json settings, a null hours equals its default and is left out of the output.
 */
@Serializable
data class RoomRemoveRequest(
    val roomId: String,
    val userId: String,
    val hours: Int? = null,
)
