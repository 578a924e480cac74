/*
 * Holds one room chat message as a serializable record whose defaults let every field be omitted
 * when decoding, with the timestamp encoded by the Firestore serializer.
 */
package com.belrator.blurroom.data.model

import dev.gitlive.firebase.firestore.Timestamp
import dev.gitlive.firebase.firestore.TimestampSerializer
import kotlinx.serialization.Serializable

/**
 * An omitted timestamp falls back to the moment of construction, via Timestamp.now().
 */
@Serializable
data class RoomMessage(
    val id: String = "",
    val roomId: String = "",
    val userId: String = "",
    val username: String = "",
    val message: String = "",
    @Serializable(with = TimestampSerializer::class)
    val timestamp: Timestamp = Timestamp.now(),
    val replyToId: String = "",
    val replyToUsername: String = "",
    val replyToText: String = ""
) {
     /**
      * Case-insensitive comparison, so "System" or "SYSTEM" also count as system messages.
      */
     fun isSystem(): Boolean = userId.equals("system", true)
}
