package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.Room
import com.belrator.blurroom.data.remote.BackendApi
import com.belrator.blurroom.data.remote.RoomIdRequest
import com.belrator.blurroom.data.remote.backendCall
import com.belrator.blurroom.shared.firebase.logFirestore
import com.belrator.blurroom.shared.firebase.timestampOf
import com.belrator.blurroom.shared.format.nowMillis
import dev.gitlive.firebase.firestore.FirebaseFirestore
import dev.gitlive.firebase.firestore.ServerTimestampBehavior

class RoomRepository(
    private val firestore: FirebaseFirestore,
    private val backend: BackendApi
) {

    private companion object

    private val roomsCollection = firestore.collection("rooms")

    suspend fun moveToActiveRoom(roomId: String, userId: String, username: String): Boolean {
        return try {
            // Firestore may rerun this block when the document changes concurrently, so it reads
            // and writes only through the transaction and the log line can print more than once.
            firestore.runTransaction {
                val roomRef = roomsCollection.document(roomId)
                val roomDoc = get(roomRef)
                val room = if (roomDoc.exists) {
                    try {
                        // An unreadable room document is logged and treated as missing.
                        roomDoc.data<Room>(ServerTimestampBehavior.ESTIMATE)
                    } catch (e: Exception) {
                        logFirestore("${roomDoc.reference.path} okunamadı", e)
                        null
                    }
                } else null

                if (room == null) {
                    return@runTransaction false
                }

                // A user who is already active counts as success and nothing is written, so
                // repeated calls are harmless.
                if (room.currentUsers.contains(userId)) {
                    return@runTransaction true
                }

                val newCurrentUsers = room.currentUsers.toMutableList()
                val newLobbyUsers = room.lobbyUsers.toMutableList()

                // Only a user waiting in the lobby can be promoted; anyone else gets false.
                if (!newLobbyUsers.contains(userId)) {
                    return@runTransaction false
                }

                newLobbyUsers.remove(userId)
                newCurrentUsers.add(userId)

                // Konuşmacı döndü: bekleyen NO_SPEAKERS kapanışı, ya da sahip döndüyse her kapanış iptal edilir.
                val clearClosing = room.isClosing &&
                    (room.closingReason == "NO_SPEAKERS" || room.ownerId == userId)
                updateFields(roomRef) {
                    "currentUsers" to newCurrentUsers.toList()
                    "lobbyUsers" to newLobbyUsers.toList()
                    if (clearClosing) cancelClosing()
                }
                println("✅ User $username moved to active room")
                true
            }
        } catch (e: Exception) {
            println("❌ Move to active room error: ${e.message}")
            false
        }
    }

    suspend fun moveToLobby(roomId: String, userId: String) {
        try {
            firestore.runTransaction {
                val roomRef = roomsCollection.document(roomId)
                val roomDoc = get(roomRef)
                val room = if (roomDoc.exists) {
                    try {
                        roomDoc.data<Room>(ServerTimestampBehavior.ESTIMATE)
                    } catch (e: Exception) {
                        logFirestore("${roomDoc.reference.path} okunamadı", e)
                        null
                    }
                } else null

                room?.let {
                    val newCurrentUsers = it.currentUsers.toMutableList()
                    val newLobbyUsers = it.lobbyUsers.toMutableList()
                    // A user who is not active leaves the room untouched.
                    if (newCurrentUsers.contains(userId)) {
                        newCurrentUsers.remove(userId)
                        newLobbyUsers.add(userId)
                        // Konuşmacı kalmadı ama lobide bekleyen var → kapanış geri sayımını başlat.
                        val startClosing = newCurrentUsers.isEmpty() &&
                            newLobbyUsers.isNotEmpty() &&
                            !it.isClosing
                        updateFields(roomRef) {
                            "currentUsers" to newCurrentUsers.toList()
                            "lobbyUsers" to newLobbyUsers.toList()
                            // The deadline is the device clock plus 30 seconds, not server time; a
                            // call at 1_000_000 ms sets closingAt to 1_030_000 ms. The !isClosing
                            // check keeps a running countdown from being pushed back.
                            if (startClosing) {
                                "isClosing" to true
                                "closingReason" to "NO_SPEAKERS"
                                "closingAt" to timestampOf(nowMillis() + 30_000L)
                            }
                        }
                        println("✅ User moved to lobby")
                    }
                }
            }
        } catch (e: Exception) {
            println("❌ Move to lobby error: ${e.message}")
        }
    }

    suspend fun leaveRoom(roomId: String, userId: String, username: String) {
        // Failures are only printed and never reach the caller.
        runCatching {
            backendCall { backend.leaveRoom(RoomIdRequest(roomId)) }
        }.onFailure { e ->
            println("❌ Leave room error: ${e.message}")
        }
    }

}
