package com.belrator.blurroom.data.model

import dev.gitlive.firebase.firestore.Timestamp
import dev.gitlive.firebase.firestore.TimestampSerializer
import kotlinx.serialization.Serializable

/**
 * One row of the activity log: who did what to whom, in which room and why.
 */
@Serializable
data class AuditEntry(
    val id: String = "",
    val actorUid: String = "",
    val actorName: String = "",
    val action: String = "",
    val targetUid: String = "",
    val targetName: String = "",
    val roomId: String = "",
    val roomName: String = "",
    val reason: String = "",
    val hours: Int? = null,
    val permanent: Boolean = false,
    val details: String = "",
    @Serializable(with = TimestampSerializer::class)
    val timestamp: Timestamp? = null
)
