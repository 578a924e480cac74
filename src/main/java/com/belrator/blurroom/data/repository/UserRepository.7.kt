/*
 * Reads and updates a user's block list in Firestore, streams their latest gold transactions, and
 * searches users by username prefix. Block and unblock both read the user document and decode it
 * into User, treating a missing or undecodable document as "not found". They then write back the
 * whole recomputed blockedUsers list with updateFields. Search merges up to three prefix queries
 * and deduplicates the results by uid.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.GoldTransaction
import com.belrator.blurroom.data.model.User
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.shared.firebase.logFirestore
import com.belrator.blurroom.shared.firebase.observeEach
import dev.gitlive.firebase.firestore.CollectionReference
import dev.gitlive.firebase.firestore.Direction
import dev.gitlive.firebase.firestore.ServerTimestampBehavior
import kotlinx.coroutines.flow.Flow

class UserRepository(
    private val usersCollection: CollectionReference,
    private val goldTransactionsCollection: CollectionReference
) {
    /**
     * Kullanıcıyı engelle
     */
    suspend fun blockUser(userId: String, targetUserId: String): Pair<Boolean, String> {
        // Any exception from the read or the write becomes a false result carrying the exception
        // message, so callers never see a throw.
        return try {
            val userDoc = usersCollection.document(userId)
            val snapshot = userDoc.get()
            // Okunamayan belge kaydedilir ve kullanıcı bulunamamış sayılır
            val user = if (snapshot.exists) {
                try {
                    snapshot.data<User>(ServerTimestampBehavior.ESTIMATE)
                } catch (e: Exception) {
                    logFirestore(L("{0} okunamadı", snapshot.reference.path), e)
                    null
                }
            } else null

            if (user != null) {
                // Zaten engellenmişse işlem yapma
                if (user.blockedUsers.contains(targetUserId)) {
                    // Repeating a block counts as success and skips the write.
                    return Pair(true, L("Bu kullanıcı zaten engellenmiş"))
                }

                // Firebase'e yaz
                val newBlockedUsers = user.blockedUsers + targetUserId
                // The whole list, computed from the snapshot just read, replaces the stored field.
                userDoc.updateFields { "blockedUsers" to newBlockedUsers }

                Pair(true, L("Kullanıcı engellendi"))
            } else {
                Pair(false, L("Kullanıcı bulunamadı"))
            }
        } catch (e: Exception) {
            Pair(false, L("Engelleme hatası: {0}", e.message))
        }
    }

    /**
     * Kullanıcı engelini kaldır
     */
    suspend fun unblockUser(userId: String, targetUserId: String): Boolean {
        return try {
            val userDoc = usersCollection.document(userId)
            val snapshot = userDoc.get()
            // Okunamayan belge kaydedilir ve kullanıcı bulunamamış sayılır
            val user = if (snapshot.exists) {
                try {
                    snapshot.data<User>(ServerTimestampBehavior.ESTIMATE)
                } catch (e: Exception) {
                    logFirestore(L("{0} okunamadı", snapshot.reference.path), e)
                    null
                }
            } else null

            if (user != null) {
                // Firebase'e yaz - engeli kaldır
                val newBlockedUsers = user.blockedUsers.filter { it != targetUserId }
                userDoc.updateFields { "blockedUsers" to newBlockedUsers }
                true
            } else false
        } catch (e: Exception) {
            // Unlike blockUser, a failure carries no message, so the caller only learns false.
            false
        }
    }

    /**
     * Altın işlem geçmişi
     */
    fun getGoldHistory(userId: String): Flow<List<GoldTransaction>> {
        // A live query that emits a fresh list whenever this user's matching transactions change,
        // holding at most the 50 newest by timestamp.
        return goldTransactionsCollection
            .where { "userId" equalTo userId }
            .orderBy("timestamp", Direction.DESCENDING)
            .limit(50)
            .observeEach<GoldTransaction>()
    }

    /**
     * Username ile kullanıcı ara
     */
    suspend fun searchUsersByUsername(query: String): List<User> {
        // usernameLower field'ı ile arama yapmaya çalış
        val searchKey = searchKey(query)

        // Büyük harfle başlayan versiyonu da dene
        val capitalizedQuery = if (query.isNotEmpty()) {
            // Example: "ali" becomes "Ali". If the first character is already uppercase or has no
            // uppercase form, the result equals the query and the extra lookup below is skipped.
            query[0].uppercaseChar() + query.substring(1)
        } else query

        val lowercaseResults = searchUsersByUsernamePrefix("usernameLower", searchKey)
        val originalResults = searchUsersByUsernamePrefix("username", query)
        val capitalizedResults = if (capitalizedQuery != query) {
            searchUsersByUsernamePrefix("username", capitalizedQuery)
        } else {
            emptyList()
        }

        // A user found by several lookups appears once, with the first occurrence kept. Sorting by
        // username happens before take, so the 20 returned are the alphabetically first searchable
        // users.
        return (lowercaseResults + originalResults + capitalizedResults)
            .distinctBy { it.uid }
            .filter { it.isSearchable() }
            .sortedBy { it.username }
            .take(20)
    }
}
