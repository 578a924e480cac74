/*
 * Reads and writes user data in Firestore and sends star grants to the backend API. Queries run on
 * the injected users collection and on a stars collection, and documents are decoded into User.
 * The single-field user writes ignore their failures, and the star stream falls back to an empty
 * set.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.User
import com.belrator.blurroom.data.remote.BackendApi
import com.belrator.blurroom.data.remote.StarBody
import com.belrator.blurroom.data.remote.backendCall
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.shared.firebase.logFirestore
import dev.gitlive.firebase.firestore.CollectionReference
import dev.gitlive.firebase.firestore.FirebaseFirestore
import dev.gitlive.firebase.firestore.ServerTimestampBehavior
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

class UserRepository(
    private val backend: BackendApi,
    private val firestore: FirebaseFirestore,
    private val usersCollection: CollectionReference
) {

    // Prefix match on the given field: "\uf8ff" is the highest code point, closing the range.
    private suspend fun prefix(field: String, value: String): List<User> {
        // Results are sorted by the field and capped at 20 documents, so any further matches are
        // left out.
        val snapshot = usersCollection
            .orderBy(field)
            .startAt(value)
            .endAt(value + "\uf8ff")
            .limit(20)
            .get()
        // Missing documents and documents that fail to decode are dropped, and decode failures are
        // logged with their path, so one bad record does not fail the whole query.
        return snapshot.documents.mapNotNull { document ->
            if (document.exists) {
                try {
                    document.data(User.serializer(), ServerTimestampBehavior.ESTIMATE)
                } catch (e: Exception) {
                    logFirestore(L("{0} okunamadı", document.reference.path), e)
                    null
                }
            } else {
                null
            }
        }
    }

    suspend fun ensureSearchKey(user: User) {
        val key = searchKey(user.username)
        if (user.uid.isBlank() || user.username.isBlank()) return
        // The write happens only when the stored usernameLower differs, so repeat calls for an
        // up-to-date user cost nothing.
        if (user.usernameLower == key) return
        runCatching {
            usersCollection.document(user.uid).updateFields("usernameLower" to key)
        }
    }

    /**
     * Any exception from the backend call becomes a failed Result, and on success the server's
     * message is returned.
     */
    suspend fun giveStar(toUserId: String, roomId: String): Result<String> = runCatching {
        backendCall { backend.giveStar(StarBody(toUserId, roomId)) }.message
    }

    fun observeGivenStars(fromUserId: String): Flow<Set<String>> {
        return firestore.collection("stars")
            .where {
                ("fromUserId" equalTo fromUserId) and ("status" equalTo "active")
            }
            .snapshots
            .map { snap -> snap.documents.asSequence().map { it.get<String>("toUserId") }.toSet() }
            .catch { emit(emptySet()) }
    }

    suspend fun updateSearchable(userId: String, searchable: Boolean) {
        try {
            // updateFields throws if the user document does not exist, and that failure is
            // swallowed here too.
            usersCollection.document(userId).updateFields("isSearchable" to searchable)
        } catch (e: Exception) {
            // Best-effort update; failures are ignored.
        }
    }

    suspend fun updateDoNotDisturb(userId: String, enabled: Boolean) {
        try {
            usersCollection.document(userId).updateFields("doNotDisturb" to enabled)
        } catch (e: Exception) {
            // Best-effort update; failures are ignored.
        }
    }

}
