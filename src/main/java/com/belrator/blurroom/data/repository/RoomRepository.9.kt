package com.belrator.blurroom.data.repository

import dev.gitlive.firebase.firestore.BaseTimestamp
import dev.gitlive.firebase.firestore.BaseTimestampSerializer
import dev.gitlive.firebase.firestore.Timestamp
import kotlinx.serialization.Serializable

class RoomRepository {
    private companion object

    /**
     * BaseTimestampSerializer lets the timestamp field carry either a concrete time or the
     * server-timestamp placeholder.
     */
    @Serializable
    private data class Reaction(
        val userId: String,
        val emoji: String,
        // Left unset, the server fills in the time when the reaction is written.
        @Serializable(with = BaseTimestampSerializer::class)
        val timestamp: BaseTimestamp = Timestamp.ServerTimestamp
    )

}
