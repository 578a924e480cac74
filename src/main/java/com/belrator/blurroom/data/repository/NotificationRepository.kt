/*
 * Reads, marks read and deletes a user's notification documents in the Firestore "notifications"
 * collection. observeNotifications turns live query snapshots into lists of AppNotification, while
 * markRead and delete write back by document id. Errors are logged through logFirestore instead of
 * being rethrown, so callers get no failure signal.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.AppNotification
import com.belrator.blurroom.shared.firebase.logFirestore
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.CollectionReference
import dev.gitlive.firebase.firestore.Direction
import dev.gitlive.firebase.firestore.ServerTimestampBehavior
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

class NotificationRepository {

    /**
     * A getter, so the collection reference is fetched from Firebase.firestore on every access
     * rather than stored.
     */
    private val notifications: CollectionReference get() = Firebase.firestore.collection("notifications")

    fun observeNotifications(userId: String): Flow<List<AppNotification>> {
        // Only the 50 newest notifications addressed to userId are watched; older ones never reach
        // the flow.
        val query = notifications
            .where { "toUserId" equalTo userId }
            .orderBy("timestamp", Direction.DESCENDING)
            .limit(50)

        // A listener error is logged in catch, after which the flow completes and emits nothing
        // more.
        return query.snapshots.map { snapshot ->
            snapshot.documents.mapNotNull { doc ->
                // Documents that cannot be decoded are logged and skipped.
                val notification = if (doc.exists) {
                    try {
                        // ESTIMATE gives a server timestamp still pending from a local write a
                        // local estimate instead of null.
                        doc.data<AppNotification>(ServerTimestampBehavior.ESTIMATE)
                    } catch (e: Exception) {
                        logFirestore("${doc.reference.path} okunamadı", e)
                        null
                    }
                } else {
                    null
                }
                // The document id replaces whatever id the stored data held.
                notification?.copy(id = doc.id)
            }
        }.catch { e -> logFirestore("Sorgu dinlenemedi", e) }
    }

    suspend fun markRead(ids: List<String>) {
        if (ids.isEmpty()) return
        try {
            // Updates are split into chunks so that each batch stays within Firestore's size limit.
            ids.chunked(450).forEach { chunk ->
                val batch = Firebase.firestore.batch()
                chunk.forEach { id ->
                    batch.updateField(notifications.document(id), "read" to true)
                }
                // Chunks commit one after another: 1000 ids give batches of 450, 450 and 100, and
                // a failure in the second leaves the first committed and skips the third.
                batch.commit()
            }
        } catch (e: Exception) {
            logFirestore("Bildirimler okundu olarak işaretlenemedi", e)
        }
    }

    suspend fun delete(id: String) {
        try {
            notifications.document(id).delete()
        } catch (e: Exception) {
            logFirestore("${notifications.document(id).path} silinemedi", e)
        }
    }
}
