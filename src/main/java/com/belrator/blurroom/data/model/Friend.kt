/*
 * Holds one friend relationship record as a serializable value, with its add time encoded by
 * Firestore's timestamp serializer.
 */
package com.belrator.blurroom.data.model

import dev.gitlive.firebase.firestore.Timestamp
import dev.gitlive.firebase.firestore.TimestampSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Defaults let absent fields decode: a missing addedAt takes the construction time, and isOnline
 * is read and written under the key online.
 */
@Serializable
data class Friend(
    val userId: String = "",
    val friendId: String = "",
    val friendUsername: String = "",
    val senderUsername: String = "",
    val friendDisplayName: String = "",
    val status: FriendStatus = FriendStatus.PENDING,
    @Serializable(with = TimestampSerializer::class)
    val addedAt: Timestamp = Timestamp.now(),
    @SerialName("online")
    val isOnline: Boolean = false,
)
