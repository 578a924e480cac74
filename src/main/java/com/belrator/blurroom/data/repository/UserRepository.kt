/*
 * Reads and writes user documents in the Firestore "users" collection, with a short-lived
 * in-memory cache in front of single-user reads. The cache is an immutable map held in an
 * AtomicReference and is changed only through a compare-and-set retry loop, so concurrent callers
 * never lose each other's entries. getUserByIdSuspend checks the cache first and stores what it
 * fetches. Updates and online-status writes drop the user's entry after a successful write, so the
 * next cached read fetches again. getUserById and getUserFlow always bypass the cache.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.User
import com.belrator.blurroom.data.remote.BackendApi
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.shared.firebase.logFirestore
import com.belrator.blurroom.shared.firebase.observe
import com.belrator.blurroom.shared.format.nowMillis
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.ServerTimestampBehavior
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.flow.Flow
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
                user.copy(searchKey = searchKey(user.username))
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
    
    suspend fun updateUserOnlineStatus(userId: String, isOnline: Boolean) {
        try {
            usersCollection.document(userId).update {
                updateOnlineStatusFields(isOnline, this)
            }
            invalidateCache(userId)
        } catch (e: Exception) {
            // Güncelleme hatası yok sayılır
        }
    }

}
