/*
 * Keeps user records in the Firestore users collection and sends username checks and renames to
 * the backend API. Each method reports errors in its own way: a Result failure, a null, or nothing
 * at all. Guest users skip the online-status write.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.remote.BackendApi
import com.belrator.blurroom.data.remote.BalanceResponse
import com.belrator.blurroom.data.remote.RenameSelfRequest
import com.belrator.blurroom.data.remote.UsernameCheckRequest
import com.belrator.blurroom.data.remote.UsernameCheckResponse
import com.belrator.blurroom.data.remote.backendCall
import com.belrator.blurroom.shared.firebase.observeSnapshots
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.FieldValue
import dev.gitlive.firebase.firestore.Timestamp
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class UserRepository(
    private val authRepository: FirebaseAuthRepository,
    private val backend: BackendApi
) {
    private val usersCollection = Firebase.firestore.collection(Collections.USERS)

    /**
     * Update user's online status
     * 
     * Sets isOnline flag and lastSeen timestamp.
     * 
     * @param userId The user ID
     * @param isOnline Whether user is currently online
     * @return Result of the operation
     */
    suspend fun updateUserOnlineStatus(userId: String, isOnline: Boolean): Result<Unit> {
        // Guest kullanıcılar için online status güncellemeye gerek yok (local-only)
        if (authRepository.isGuestUser(userId)) {
            // Guests get success without any write, so callers can't tell a skipped update from a
            // real one.
            return Result.success(Unit)
        }
        
        return try {
            // This only updates these two fields. Firestore updates fail on a missing document,
            // and that error comes back as Result.failure.
            usersCollection.document(userId).updateFields {
                "isOnline" to isOnline
                "lastSeen" to Timestamp.now()
            }
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // Checks both the normalized search key and the exact trimmed name; null when the lookup fails.
    suspend fun isUsernameTaken(username: String, exceptUid: String? = null): Boolean? =
        try {
            // Two queries are needed because a record can match by search key or by exact trimmed
            // name. A match counts as taken only if its id differs from exceptUid, so a user
            // keeping their own name gets false.
            val snapshotByKey = usersCollection.where { "usernameLower" equalTo searchKey(username) }.get()
            val snapshotByExact = usersCollection.where { "username" equalTo username.trim() }.get()
            (snapshotByKey.documents + snapshotByExact.documents).any { it.id != exceptUid }
        } catch (_: Exception) {
            // A null result means the check could not be run, which callers can tell apart from a
            // free name (false).
            null
        }

    /**
     * Any thrown error becomes null, the same as no response.
     */
    suspend fun checkUsernameBeforeSignUp(username: String): UsernameCheckResponse? =
        runCatching { backend.checkUsername(UsernameCheckRequest(username)) }.getOrNull()

    suspend fun changeUsername(
        userId: String,
        newUsername: String,
        payEarly: Boolean
    ): Result<BalanceResponse> = runCatching {
        // The name is trimmed before it is sent. invalidateCache runs only on success.
        backendCall { backend.renameSelf(RenameSelfRequest(newUsername.trim(), payEarly)) }
    }
        .onSuccess { invalidateCache(userId) }

    /**
     * A null snapshot or a missing field both emit an empty list.
     */
    fun observeHiddenConversations(userId: String): Flow<List<String>> =
        usersCollection.document(userId).observeSnapshots()
            .map { snapshot -> snapshot?.get<List<String>?>("hiddenConversations") ?: emptyList() }

    suspend fun hideConversation(userId: String, friendId: String) {
        try {
            // arrayUnion adds friendId only if it is absent, so repeated hides don't duplicate it.
            // Failures are silently ignored.
            usersCollection.document(userId).updateFields {
                "hiddenConversations" to FieldValue.arrayUnion(friendId)
            }
        } catch (_: Exception) {
        }
    }

}
