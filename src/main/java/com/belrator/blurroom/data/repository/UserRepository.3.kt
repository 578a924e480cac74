/*
 * Handles user operations: un-hiding a friend's conversation in the user's Firestore document, and
 * spending gold or sending gifts through the backend. Backend calls go through backendCall inside
 * runCatching, so anything thrown comes back as a failed Result instead of propagating.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.remote.BackendApi
import com.belrator.blurroom.data.remote.BalanceResponse
import com.belrator.blurroom.data.remote.SendGiftRequest
import com.belrator.blurroom.data.remote.SpendRequest
import com.belrator.blurroom.data.remote.backendCall
import dev.gitlive.firebase.firestore.CollectionReference
import dev.gitlive.firebase.firestore.FieldValue

class UserRepository(
    private val backend: BackendApi,
    private val usersCollection: CollectionReference,
) {
    suspend fun unhideConversation(userId: String, friendId: String) {
        // Failures are silently ignored.
        try {
            // arrayRemove drops every copy of friendId and leaves the array unchanged if it is
            // absent.
            usersCollection.document(userId).updateFields {
                "hiddenConversations" to FieldValue.arrayRemove(friendId)
            }
        } catch (_: Exception) {}
    }

    /**
     * Sends the same request as spendGoldDetailed but keeps only the resulting gold balance.
     */
    suspend fun spendGold(purpose: String): Result<Int> = runCatching {
        backendCall { backend.spend(SpendRequest(purpose)) }.goldBalance
    }

    suspend fun spendGoldDetailed(purpose: String): Result<BalanceResponse> = runCatching {
        backendCall { backend.spend(SpendRequest(purpose)) }
    }

    suspend fun sendGift(
        giftId: String,
        receiverId: String,
        roomId: String?,
    ): Result<Int> = runCatching {
        // A null roomId is passed to the backend as is.
        backendCall { backend.sendGift(SendGiftRequest(giftId, receiverId, roomId)) }.goldBalance
    }
}
