/*
 * Describes one sanction on a user as a serializable record whose end time is a Firestore
 * Timestamp.
 */
package com.belrator.blurroom.data.model

import dev.gitlive.firebase.firestore.Timestamp
import dev.gitlive.firebase.firestore.TimestampSerializer
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so a record with missing fields still deserializes.
 */
@Serializable
data class Sanction(
    val id: String = "",
    val userId: String = "",
    /** chat · voice · video · room · device · account · reported */
    val type: String = "",
    val roomId: String = "",
    val roomName: String = "",
    /** seconds >= 253370678400 ise kalıcı sayılır */
    @Serializable(TimestampSerializer::class) val until: Timestamp? = null,
    val permanent: Boolean = false,
    val reason: String = "",
    val active: Boolean = false
) {
    /**
     * When active is false this returns false without calling Sanctions.inForce.
     */
    val isInForce get() = active && Sanctions.inForce(until)
}
