package com.belrator.blurroom.data.model

import dev.gitlive.firebase.firestore.Timestamp
import dev.gitlive.firebase.firestore.TimestampSerializer
import kotlinx.serialization.Serializable

/** One in-app notification (`notifications` collection); type is e.g. "poke" or "room_invite". */
@Serializable
data class AppNotification(
    val id: String = "",
    val toUserId: String = "",
    val fromUserId: String = "",
    val fromUsername: String = "",
    val type: String = "",
    val message: String = "",
    @Serializable(with = TimestampSerializer::class)
    val timestamp: Timestamp = Timestamp.now(),
    val read: Boolean = false,
    val roomId: String = "",
)
