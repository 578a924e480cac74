/*
 * Records one gold change for a user, marked as earned or spent.
 */
package com.belrator.blurroom.data.model

import dev.gitlive.firebase.firestore.Timestamp
import dev.gitlive.firebase.firestore.TimestampSerializer
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding tolerates missing fields, and the timestamp then becomes
 * the construction time.
 */
@Serializable
data class GoldTransaction(
    val id: String = "",
    val userId: String = "",
    val amount: Int = 0,
    val description: String = "",
    val type: GoldTransactionType = GoldTransactionType.SPENT,
    @Serializable(with = TimestampSerializer::class)
    val timestamp: Timestamp = Timestamp.now()
)
