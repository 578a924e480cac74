package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.Room
import com.belrator.blurroom.data.remote.BackendApi
import com.belrator.blurroom.data.remote.CreateRoomRequest
import com.belrator.blurroom.data.remote.CreateRoomResponse
import com.belrator.blurroom.data.remote.backendCall
import com.belrator.blurroom.shared.firebase.logFirestore
import com.google.firebase.firestore.Query
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.CollectionReference
import dev.gitlive.firebase.firestore.FirebaseFirestore
import dev.gitlive.firebase.firestore.ServerTimestampBehavior
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

class RoomRepository(private val backend: BackendApi) {

    private companion object {
        const val CLOSE_DELAY_MS      = 30_000L
        const val CLOSING_NO_SPEAKERS = "NO_SPEAKERS"
        const val REACTIONS           = "reactions"
    }

    private val firestore: FirebaseFirestore = Firebase.firestore
    private val roomsCollection: CollectionReference = firestore.collection("rooms")
    private val sessionsCollection: CollectionReference = firestore.collection("user_sessions")

    private fun messagesCol(roomId: String) =
        roomsCollection.document(roomId).collection("messages")

    /* ── Create ──────────────────────────────────────────────────── */

    suspend fun createRoom(
        name: String,
        description: String,
        capacity: Int,
        isPrivate: Boolean,
    ): Result<CreateRoomResponse> = runCatching {
        // Failures thrown by backendCall come back as a failed Result rather than being thrown.
        backendCall { backend.createRoom(CreateRoomRequest(name, description, capacity, isPrivate)) }
    }

    /* ── Read ────────────────────────────────────────────────────── */

    /** The 50 most recently created rooms, newest first. */
    fun getRoomsFlow(): Flow<List<Room>> = roomsCollection
        .orderBy("createdAt", Query.Direction.DESCENDING)
        .limit(50)
        .snapshots
        .map { snap ->
            snap.documents.mapNotNull { doc ->
                try {
                    // ESTIMATE gives pending server timestamps a local estimate instead of null,
                    // so a just-written room still decodes and sorts before the server confirms
                    // it.
                    doc.data<Room>(ServerTimestampBehavior.ESTIMATE)
                } catch (e: Exception) {
                    // A document that fails to decode is logged and dropped, so one bad room never
                    // empties the whole list.
                    logFirestore("${doc.reference.path} okunamadı", e)
                    null
                }
            }
        }
        .catch { emit(emptyList()) }

    /** Anlık oda verisini tek-seferlik okuma. */
    suspend fun getRoomOnce(roomId: String): Room? = try {
        // Any fetch failure falls to the outer catch and returns null, like a missing room.
        val snapshot = roomsCollection.document(roomId).get()
        if (snapshot.exists) {
            try {
                snapshot.data<Room>(ServerTimestampBehavior.ESTIMATE)
            } catch (e: Exception) {
                logFirestore("${snapshot.reference.path} okunamadı", e)
                null
            }
        } else {
            null
        }
    } catch (e: Exception) { null }

    /**
     * Live state of a single room.
     */
    fun getRoomById(roomId: String): Flow<Room?> {
        val ref = roomsCollection.document(roomId)
        val snapshots = ref.snapshots
        return flow {
            snapshots.collect { snap ->
                val room = if (snap.exists) {
                    try {
                        snap.data<Room>(ServerTimestampBehavior.ESTIMATE)
                    } catch (e: Exception) {
                        logFirestore("${ref.path} okunamadı", e)
                        null
                    }
                } else {
                    null
                }
                // Emits null both when the document does not exist and when it cannot be decoded.
                emit(room)
            }
        }.catch { e ->
            logFirestore(ref.path, e)
            // After a stream error this emits null once and the flow completes, so collectors see
            // the same value as a missing room and get no further updates.
            emit(null)
        }
    }
}
