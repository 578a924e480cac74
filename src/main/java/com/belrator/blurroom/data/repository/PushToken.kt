package com.belrator.blurroom.data.repository

import dev.gitlive.firebase.firestore.BaseTimestamp
import dev.gitlive.firebase.firestore.BaseTimestampSerializer
import dev.gitlive.firebase.firestore.Timestamp
import kotlinx.serialization.Serializable

/**
 * FCM token with the time it was last updated; defaults to the server timestamp.
 */
@Serializable
private data class PushToken(
    val fcmToken: String,
    @Serializable(with = BaseTimestampSerializer::class)
    val updatedAt: BaseTimestamp = Timestamp.ServerTimestamp,
)
