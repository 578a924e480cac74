/*
 * Holds one user's ghost-mode flag, level and current room as a serializable record; every field
 * has a default, so missing fields still deserialize.
 */
package com.belrator.blurroom.data.model

import dev.gitlive.firebase.firestore.Timestamp
import dev.gitlive.firebase.firestore.TimestampSerializer
import kotlinx.serialization.Serializable

/**
 * updatedAt goes through TimestampSerializer so a Firestore Timestamp can be serialized; it is
 * null unless set.
 */
@Serializable
data class GhostSession(
    val userId: String = "",
    val username: String = "",
    val level: Int = 1,
    val ghostMode: Boolean = false,
    val roomId: String = "",
    val roomName: String = "",
    @Serializable(with = TimestampSerializer::class)
    val updatedAt: Timestamp? = null
)
