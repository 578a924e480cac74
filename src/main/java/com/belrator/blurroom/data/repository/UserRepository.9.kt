/*
 * Writes a user's push language and FCM token into their user_private document, keyed by user id.
 * Both writes merge, so other fields already in that document are kept. Any failure is dropped
 * silently.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.User
import dev.gitlive.firebase.firestore.FirebaseFirestore
import kotlinx.serialization.Serializable

class UserRepository(private val firestore: FirebaseFirestore) {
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

    private data class CachedUser(val user: User, val fetchedAt: Long)

    @Serializable
    private data class Star(val toUserId: String = "")
}
