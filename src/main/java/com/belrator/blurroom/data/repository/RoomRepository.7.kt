package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.Room
import com.belrator.blurroom.data.model.RoomReaction
import com.belrator.blurroom.shared.firebase.logFirestore
import dev.gitlive.firebase.firestore.FieldValue
import dev.gitlive.firebase.firestore.FirebaseFirestore
import dev.gitlive.firebase.firestore.FirebaseFirestoreException
import dev.gitlive.firebase.firestore.FirestoreExceptionCode
import dev.gitlive.firebase.firestore.ServerTimestampBehavior
import dev.gitlive.firebase.firestore.Timestamp
import dev.gitlive.firebase.firestore.code
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flowOf

class RoomRepository(
    private val firestore: FirebaseFirestore,
) {
    private val roomsCollection = firestore.collection("rooms")

    private companion object

    /**
     * Odaya gelen reaksiyon eventlerini Firestore'dan real-time dinle.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun observeReactions(roomId: String): Flow<RoomReaction> {
        // The start time is fixed once, when the flow is built rather than when it is collected,
        // and is handed to the query filter.
        val since = Timestamp.now()
        return roomsCollection
            .document(roomId)
            .collection("reactions")
            .where { observeReactionsFilter(since, this) }
            .snapshots
            .flatMapConcat { snapshot ->
                val reactions = snapshot.documents.mapNotNull { doc ->
                    runCatching { doc.data<RoomReaction>() }.getOrNull()
                }
                if (reactions.isEmpty()) {
                    emptyFlow()
                } else {
                    // Every snapshot carries the whole query result, so a reaction already emitted
                    // is emitted again on later snapshots.
                    flowOf(*reactions.toTypedArray())
                }
            }
            .catch { e ->
                if ((e as? FirebaseFirestoreException)?.code == FirestoreExceptionCode.PERMISSION_DENIED) {
                    // Permission denial ends the flow silently. Any other error is printed, and
                    // the listener stops either way.
                    return@catch
                }
                println("❌ Reactions listener error: ${e.message}")
            }
    }

    suspend fun setModerator(roomId: String, targetUserId: String, enabled: Boolean): Boolean {
        return try {
            val fieldValue = if (enabled) {
                // arrayUnion and arrayRemove apply on the server without a prior read. A duplicate
                // id is not added twice.
                FieldValue.arrayUnion(targetUserId)
            } else {
                FieldValue.arrayRemove(targetUserId)
            }
            roomsCollection.document(roomId).updateFields { "moderators" to fieldValue }
            true
        } catch (e: Exception) {
            false
        }
    }

    suspend fun muteUserInRoom(roomId: String, targetUserId: String): Boolean {
        return try {
            firestore.runTransaction {
                val docRef = roomsCollection.document(roomId)
                val snapshot = get(docRef)
                val room = if (snapshot.exists) {
                    try {
                        snapshot.data<Room>(ServerTimestampBehavior.ESTIMATE)
                    } catch (e: Exception) {
                        logFirestore("${snapshot.reference.path} okunamadı", e)
                        null
                    }
                } else {
                    null
                }
                // If the room is missing or cannot be decoded, nothing is written, yet the call
                // still returns true. An already muted user causes no write.
                if (room != null && targetUserId !in room.mutedUsers) {
                    val updatedMuted = room.mutedUsers + targetUserId
                    updateFields(docRef) { "mutedUsers" to updatedMuted }
                }
            }
            true
        } catch (e: Exception) {
            println("❌ Mute user error: ${e.message}")
            false
        }
    }

    suspend fun unmuteUserInRoom(roomId: String, targetUserId: String): Boolean {
        return try {
            firestore.runTransaction {
                val docRef = roomsCollection.document(roomId)
                val snapshot = get(docRef)
                val room = if (snapshot.exists) {
                    try {
                        snapshot.data<Room>(ServerTimestampBehavior.ESTIMATE)
                    } catch (e: Exception) {
                        logFirestore("${snapshot.reference.path} okunamadı", e)
                        null
                    }
                } else {
                    null
                }
                if (room != null) {
                    // Removes every copy of the id and writes even when the id was absent.
                    val updatedMuted = room.mutedUsers.filter { it != targetUserId }
                    updateFields(docRef) { "mutedUsers" to updatedMuted }
                }
            }
            true
        } catch (e: Exception) {
            println("❌ Unmute user error: ${e.message}")
            false
        }
    }

    suspend fun updateMicStatus(roomId: String, userId: String, micEnabled: Boolean) {
        try {
            // The dotted path changes only this user's map entry. Errors are printed and
            // swallowed, so the caller gets no result.
            roomsCollection.document(roomId).update("micStatusMap.$userId" to micEnabled)
        } catch (e: Exception) {
            println("❌ Update mic status error: ${e.message}")
        }
    }
}
