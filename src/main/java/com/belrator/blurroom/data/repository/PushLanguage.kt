/*
 * File-private serializable payload pairing a language code with an update time; updatedAt
 * defaults to a server timestamp that Firestore sets on write.
 */
package com.belrator.blurroom.data.repository

import dev.gitlive.firebase.firestore.BaseTimestamp
import dev.gitlive.firebase.firestore.BaseTimestampSerializer
import dev.gitlive.firebase.firestore.Timestamp
import kotlinx.serialization.Serializable

@Serializable
private data class PushLanguage(
    val lang: String,
    @Serializable(with = BaseTimestampSerializer::class)
    val updatedAt: BaseTimestamp = Timestamp.ServerTimestamp,
)
