/*
 * Reads and writes user documents in the Firestore "users" collection, with a short-lived
 * in-memory cache in front of single-user reads. The cache is an immutable map held in an
 * AtomicReference and is changed only through a compare-and-set retry loop, so concurrent callers
 * never lose each other's entries. getUserByIdSuspend checks the cache first and stores what it
 * fetches. Updates and online-status writes drop the user's entry after a successful write, so the
 * next cached read fetches again. getUserById and getUserFlow always bypass the cache.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.GoldTransaction
import com.belrator.blurroom.data.model.User
import com.belrator.blurroom.data.remote.BackendApi
import com.belrator.blurroom.data.remote.BalanceResponse
import com.belrator.blurroom.data.remote.BanRequest
import com.belrator.blurroom.data.remote.DeletionCancelResponse
import com.belrator.blurroom.data.remote.GrantRequest
import com.belrator.blurroom.data.remote.MessageResponse
import com.belrator.blurroom.data.remote.OkResponse
import com.belrator.blurroom.data.remote.RenameRequest
import com.belrator.blurroom.data.remote.RenameSelfRequest
import com.belrator.blurroom.data.remote.ReportRequest
import com.belrator.blurroom.data.remote.SendGiftRequest
import com.belrator.blurroom.data.remote.SetAdminRequest
import com.belrator.blurroom.data.remote.SetPremiumRequest
import com.belrator.blurroom.data.remote.SpendRequest
import com.belrator.blurroom.data.remote.StarBody
import com.belrator.blurroom.data.remote.TargetRequest
import com.belrator.blurroom.data.remote.TransferRequest
import com.belrator.blurroom.data.remote.UsernameCheckRequest
import com.belrator.blurroom.data.remote.UsernameCheckResponse
import com.belrator.blurroom.data.remote.backendCall
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.shared.firebase.logFirestore
import com.belrator.blurroom.shared.firebase.observe
import com.belrator.blurroom.shared.firebase.observeEach
import com.belrator.blurroom.shared.firebase.observeSnapshots
import com.belrator.blurroom.shared.format.lowercaseTr
import com.belrator.blurroom.shared.format.nowMillis
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.auth.auth
import dev.gitlive.firebase.firestore.CollectionReference
import dev.gitlive.firebase.firestore.Direction
import dev.gitlive.firebase.firestore.FieldValue
import dev.gitlive.firebase.firestore.FirebaseFirestore
import dev.gitlive.firebase.firestore.ServerTimestampBehavior
import dev.gitlive.firebase.firestore.Timestamp
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.serialization.Serializable
import java.util.concurrent.atomic.AtomicReference

class UserRepository(
    private val backend: BackendApi
) {
    private val firestore = Firebase.firestore
    private val usersCollection = firestore.collection("users")
    private val goldTransactionsCollection = firestore.collection("gold_transactions")

    
    // Kullanıcı cache'i için - userId -> CachedUser
    private val userCache = AtomicReference<Map<String, CachedUser>>(emptyMap())
    
    // Cache süresi: 30 saniye
    private val CACHE_TTL_MS = 30000L
    
    /**
     * Önbellekten kullanıcı döndürür.
     */
    private fun getCached(userId: String): User? {
        val cached = userCache.get()[userId] ?: return null
        val now = nowMillis()
        
        // Süresi dolmuşsa önbellekten kaldır
        if (now - cached.fetchedAt > CACHE_TTL_MS) {
            invalidateCache(userId)
            return null
        }
        
        return cached.user
    }

    private fun updateCache(transform: (Map<String, CachedUser>) -> Map<String, CachedUser>) {
        // The transform runs on a snapshot of the map; if another thread swapped the map first,
        // compareAndSet fails and the transform reruns on the newer map, so it may run more than
        // once and must not have side effects.
        while (true) {
            val current = userCache.get()
            val updated = transform(current)
            if (userCache.compareAndSet(current, updated)) {
                return
            }
        }
    }
    
    /**
     * Önbelleğe kullanıcı ekler.
     */
    private fun putCache(user: User) {
        // Users with a blank uid are never cached.
        if (user.uid.isNotBlank()) {
            updateCache { current ->
                current + (user.uid to CachedUser(user, nowMillis()))
            }
        }
    }
    
    /**
     * Önbellekten belirli kullanıcıyı kaldırır.
     */
    fun invalidateCache(userId: String) {
        updateCache { current ->
            current - userId
        }
    }


    
    suspend fun createUser(user: User): Boolean {
        return try {
            // Overwrites any existing document at this uid, with searchKey recomputed from
            // username; any failure returns false instead of throwing.
            usersCollection.document(user.uid).set(
                User.serializer(),
                user.copy(usernameLower = searchKey(user.username))
            )
            true
        } catch (e: Exception) {
            false
        }
    }
    
    suspend fun getUserById(userId: String): User? {
        val doc = usersCollection.document(userId).get()
        return if (doc.exists) {
            doc.data<User>(serverTimestampBehavior = ServerTimestampBehavior.ESTIMATE)
        } else null
    }

    /**
     * Kullanıcıyı önbellekten öncelikli olarak getirir.
     */
    suspend fun getUserByIdSuspend(userId: String): User? {
        // A cache hit returns without touching Firestore. A missing document, a decode failure
        // (which is logged) or a read error all yield null, and null is never cached, so such
        // calls query Firestore every time.
        return getCached(userId) ?: try {
            val doc = usersCollection.document(userId).get()
            val user = if (doc.exists) {
                try {
                    doc.data<User>(serverTimestampBehavior = ServerTimestampBehavior.ESTIMATE)
                } catch (e: Exception) {
                    logFirestore(L("{0} okunamadı", doc.reference.path), e)
                    null
                }
            } else {
                null
            }
            if (user != null) {
                putCache(user)
            }
            user
        } catch (e: Exception) {
            null
        }
    }

    fun getUserFlow(userId: String): Flow<User?> {
        return usersCollection.document(userId).observe<User>()
    }

    /** Oturumdaki kullanıcının kaydı; oturum yoksa `null`. */
    fun currentUser(): Flow<User?> =
        Firebase.auth.currentUser?.uid?.let { getUserFlow(it) } ?: flowOf(null)

    /** Verilen kullanıcıların çevrimiçi durumlarını canlı dinler (uid -> isOnline). */
    fun observeUserPresence(userIds: List<String>): Flow<Map<String, Boolean>> {
        if (userIds.isEmpty()) return flowOf(emptyMap())
        return usersCollection.where { "uid" inArray userIds }
            .observeEach<User>()
            .map { users -> users.associate { it.uid to it.isOnline } }
    }

    suspend fun updateUser(userId: String, updates: Map<String, Any>) {
        try {
            usersCollection.document(userId).update(*updates.toList().toTypedArray())
            // The entry is invalidated only after the update succeeds; a failed write is swallowed
            // and leaves any cached copy in place until it expires.
            invalidateCache(userId)
        } catch (e: Exception) {
            // Güncelleme hatası yok sayılır
        }
    }
    
    /**
     * Sets the isOnline flag and the lastSeen timestamp.
     */
    suspend fun updateUserOnlineStatus(userId: String, isOnline: Boolean) {
        try {
            // This only updates these two fields. Firestore updates fail on a missing document.
            usersCollection.document(userId).updateFields {
                "isOnline" to isOnline
                "lastSeen" to Timestamp.now()
            }
            invalidateCache(userId)
        } catch (e: Exception) {
            // Güncelleme hatası yok sayılır
        }
    }

    /*
     * Keeps user records in the Firestore users collection and sends username checks and renames to
     * the backend API. Each method reports errors in its own way: a Result failure, a null, or nothing
     * at all.
     */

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

    /*
     * Handles user operations: un-hiding a friend's conversation in the user's Firestore document, and
     * spending gold or sending gifts through the backend. Backend calls go through backendCall inside
     * runCatching, so anything thrown comes back as a failed Result instead of propagating.
     */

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

    /*
     * Wraps three backend operations, gold transfer, gold grant and premium toggle, so that each one
     * returns a success flag and a localized message instead of throwing. Every method builds its
     * request object and runs it through backendCall inside runCatching. It then folds the outcome
     * into a Pair. On failure, the exception's own message is returned, and the L fallback text
     * is used only when that message is null. On success, the amount fills the {0} slot, so an
     * amount of 5 puts 5 into the text.
     */

    // Altın gönderme (backend)
    suspend fun sendGold(toUserId: String, amount: Int): Pair<Boolean, String> =
        runCatching { backendCall { backend.transfer(TransferRequest(toUserId, amount)) } }
            .fold(
                onSuccess = { Pair(true, L("{0} altın gönderildi", amount)) },
                onFailure = { Pair(false, it.message ?: L("Altın gönderilemedi")) }
            )

    // Hediye altın ekleme (backend)
    suspend fun grantGold(userId: String, amount: Int): Pair<Boolean, String> =
        runCatching { backendCall { backend.grantGold(GrantRequest(userId, amount)) } }
            .fold(
                onSuccess = { Pair(true, L("{0} altın eklendi", amount)) },
                onFailure = { Pair(false, it.message ?: L("Altın eklenemedi")) }
            )

    // Premium durumu değiştirme (backend)
    suspend fun setPremiumStatus(userId: String, isPremium: Boolean): Pair<Boolean, String> =
        runCatching { backendCall { backend.setPremium(SetPremiumRequest(userId, isPremium)) } }
            .fold(
                onSuccess = { Pair(true, L(if (isPremium) "Premium verildi" else "Premium alındı")) },
                onFailure = { Pair(false, it.message ?: L("Premium durumu değiştirilemedi")) }
            )

    /*
     * Wraps admin, ban and account-deletion backend calls in runCatching, so callers receive failures
     * as values instead of exceptions. Admin and ban methods return a success flag paired with a
     * localized message, preferring the exception's message on failure. Deletion methods return a
     * Result instead.
     */

    // ---- Admin işlemleri ----

    /**
     * Bir kullanıcıya admin yetkisi verir veya alır.
     */
    suspend fun setAdminStatus(userId: String, isAdmin: Boolean): Pair<Boolean, String> =
        runCatching {
            // The response is ignored; only whether backendCall throws decides success.
            backendCall { backend.setAdmin(SetAdminRequest(userId, isAdmin)) }
        }.fold(
            onSuccess = {
                Pair(true, L(if (isAdmin) "Admin yetkisi verildi" else "Admin yetkisi alındı"))
            },
            onFailure = { e -> Pair(false, e.message ?: L("Yetki değiştirilemedi")) },
        )

    // ---- Ban ----

    /**
     * Bir kullanıcıyı belirtilen saat sayısı kadar banlar.
     */
    suspend fun banUser(userId: String, banDurationHours: Int): Pair<Boolean, String> =
        runCatching {
            // For example, 24 is passed through unchecked and yields the localized text with 24 in
            // place of {0}.
            backendCall { backend.ban(BanRequest(userId, banDurationHours)) }
        }.fold(
            onSuccess = { Pair(true, L("Kullanıcı {0} saat banlandı", banDurationHours)) },
            onFailure = { e -> Pair(false, e.message ?: L("Ban uygulanamadı")) },
        )

    // ---- Hesap silme ----

    /**
     * Hesabın silinmesi için backend'e istek gönderir.
     */
    suspend fun deleteAccount(): Result<Unit> =
        runCatching {
            // The trailing map discards the response, leaving Result<Unit>.
            backendCall { backend.deleteAccount() }
        }.map { }

    /**
     * Hemen silmek yerine hesabı silinmek üzere işaretler; kalan süreyi
     * backend belirler. Silinmeye kaç gün kaldığını döner.
     */
    suspend fun scheduleAccountDeletion(): Result<Int> =
        runCatching {
            // Only graceDays is kept, so a value of 30 means deletion in 30 days.
            backendCall { backend.scheduleAccountDeletion() }.graceDays
        }

    /*
     * Turns backend account and moderation calls into plain results that never throw. Each method
     * wraps a backendCall in runCatching, so any exception becomes false or a Pair whose first element
     * is false. On failure the exception's message is returned, falling back to a fixed localized text
     * from L when that message is null. Renaming and unbanning report fixed localized text on success,
     * while reporting passes along the backend response's own message.
     */

    /** Cancel a scheduled account deletion. Returns the backend's cancelled flag, or false on failure. */
    suspend fun cancelAccountDeletion(): Boolean = runCatching {
        // The cancelled flag is read inside runCatching, so a thrown failure and a backend answer
        // of not cancelled both give false.
        backendCall { backend.cancelAccountDeletion() }.cancelled
    }.getOrDefault(false)

    /** Admin: rename another user. Returns Pair(success, message). */
    suspend fun adminRename(userId: String, newUsername: String): Pair<Boolean, String> =
        runCatching { backendCall { backend.rename(RenameRequest(userId, newUsername)) } }
            .fold(
                onSuccess = { Pair(true, L("Kullanıcı adı değiştirildi")) },
                onFailure = { Pair(false, it.message ?: L("Kullanıcı adı değiştirilemedi")) },
            )

    /** Lift a ban. Returns Pair(success, message). */
    suspend fun unbanUser(userId: String): Pair<Boolean, String> =
        runCatching { backendCall { backend.unban(TargetRequest(userId)) } }
            .fold(
                onSuccess = { Pair(true, L("Ban kaldırıldı")) },
                onFailure = { Pair(false, it.message ?: L("Ban kaldırılamadı")) },
            )

    /** Report a user. Returns Pair(success, message). */
    suspend fun reportUser(
        reporterId: String,   // not sent to the backend
        reportedUserId: String,
        isPrivateRoom: Boolean,
    ): Pair<Boolean, String> =
        runCatching { backendCall { backend.report(ReportRequest(reportedUserId, isPrivateRoom)) } }
            .fold(
                onSuccess = { Pair(true, it.message) },
                onFailure = { Pair(false, it.message ?: L("Raporlama başarısız")) },
            )

    /*
     * Reads and updates a user's block list in Firestore, streams their latest gold transactions, and
     * searches users by username prefix. Block and unblock both read the user document and decode it
     * into User, treating a missing or undecodable document as "not found". They then write back the
     * whole recomputed blockedUsers list with updateFields. Search merges up to three prefix queries
     * and deduplicates the results by uid.
     */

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
                invalidateCache(userId)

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
                invalidateCache(userId)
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
            .observeEach<GoldTransaction> { doc, t -> t.copy(id = doc.id) }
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
            .filter { it.isSearchable }
            .sortedBy { it.username }
            .take(20)
    }

    /*
     * Reads and writes user data in Firestore and sends star grants to the backend API. Queries run on
     * the injected users collection and on a stars collection, and documents are decoded into User.
     * The single-field user writes ignore their failures, and the star stream falls back to an empty
     * set.
     */

    // Prefix match on the given field: "\uf8ff" is the highest code point, closing the range.
    private suspend fun searchUsersByUsernamePrefix(field: String, value: String): List<User> {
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

    /*
     * Writes a user's push language and FCM token into their user_private document, keyed by user id.
     * Both writes merge, so other fields already in that document are kept. Any failure is dropped
     * silently.
     */

    // ── Target / FCM / Language ────────────────────────────────

    // Stored in per-user `user_private/{uid}` doc; any language other than "en" is stored as "tr"
    suspend fun updateLanguage(userId: String, lang: String) {
        val normalized = if (lang == "en") "en" else "tr"
        try { firestore.collection("user_private").document(userId).set(PushLanguage(normalized), merge = true) } catch (_: Exception) {}
    }

    suspend fun updateFcmToken(userId: String, token: String) {
        // The empty catch discards any exception from the write, so the caller gets no sign of
        // whether the token was saved.
        try { firestore.collection("user_private").document(userId).set(PushToken(token), merge = true) } catch (_: Exception) {}
    }

    // Search key stored as usernameLower: the trimmed name in Turkish lower case.
    private fun searchKey(username: String): String = username.trim().lowercaseTr()

    private data class CachedUser(val user: User, val fetchedAt: Long)

    @Serializable
    private data class PushLanguage(val language: String)

    @Serializable
    private data class PushToken(val fcmToken: String)

    @Serializable
    internal data class Star(val toUserId: String = "")
}
