package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.Room
import com.belrator.blurroom.data.model.UserSession
import com.belrator.blurroom.shared.firebase.logFirestore
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.CollectionReference
import dev.gitlive.firebase.firestore.FirebaseFirestore
import dev.gitlive.firebase.firestore.ServerTimestampBehavior
import dev.gitlive.firebase.firestore.firestore

class RoomRepository {

    private val firestore: FirebaseFirestore = Firebase.firestore
    private val roomsCollection: CollectionReference = firestore.collection("rooms")
    private val sessionsCollection: CollectionReference = firestore.collection("sessions")

    private companion object

    suspend fun blockUserInRoom(roomId: String, userId: String) {
        try {
            // Reading and writing the lists inside one transaction keeps a concurrent change to
            // the same room from being overwritten; Firestore may rerun this block on contention.
            firestore.runTransaction {
                val roomRef = roomsCollection.document(roomId)
                val snapshot = get(roomRef)
                val room: Room? = if (snapshot.exists) {
                    try {
                        snapshot.data<Room>(ServerTimestampBehavior.ESTIMATE)
                    } catch (e: Exception) {
                        logFirestore("${snapshot.reference.path} okunamadı", e)
                        null
                    }
                } else {
                    null
                }
                // A missing or unreadable room writes nothing and still ends without an error.
                if (room != null) {
                    val currentBlocked = room.roomBlockedUsers.toMutableList()
                    // Repeated blocks never add the same id twice.
                    if (!currentBlocked.contains(userId)) currentBlocked.add(userId)

                    // The blocked user leaves the room and is sent back to the lobby
                    val currentUsers = room.currentUsers.toMutableList()
                    val lobbyUsers = room.lobbyUsers.toMutableList()
                    // Removes only the first match, and does nothing if the user is absent.
                    currentUsers.remove(userId)
                    if (!lobbyUsers.contains(userId)) lobbyUsers.add(userId)

                    updateFields(roomRef) {
                        "roomBlockedUsers" to currentBlocked.toList()
                        "currentUsers" to currentUsers.toList()
                        "lobbyUsers" to lobbyUsers.toList()
                    }
                }
            }
        } catch (e: Exception) {
            println("❌ Block user in room error: ${e.message}")
        }
    }

    suspend fun unblockUserInRoom(roomId: String, userId: String) {
        try {
            val roomRef = roomsCollection.document(roomId)
            val snapshot = roomRef.get()
            val room: Room = (if (snapshot.exists) {
                try {
                    snapshot.data<Room>(ServerTimestampBehavior.ESTIMATE)
                } catch (e: Exception) {
                    logFirestore("${snapshot.reference.path} okunamadı", e)
                    null
                }
            } else {
                null
            }) ?: return

            // Drops every occurrence of the id; unblocking never puts the user back into the room.
            val updatedBlocked = room.roomBlockedUsers.filter { it != userId }

            roomRef.updateFields {
                "roomBlockedUsers" to updatedBlocked
            }
        } catch (e: Exception) {
            println("❌ Unblock user in room error: ${e.message}")
        }
    }

    /**
     * Returns false for a missing or unreadable session and for any thrown error.
     */
    suspend fun extendOtherUserTime(roomId: String, targetUserId: String, addSeconds: Int): Boolean {
        return try {
            // Session ids join room and user, e.g. "r1_u7".
            val sessionRef = sessionsCollection.document("${roomId}_${targetUserId}")
            val snapshot = sessionRef.get()
            val session: UserSession = (if (snapshot.exists) {
                try {
                    snapshot.data<UserSession>(ServerTimestampBehavior.ESTIMATE)
                } catch (e: Exception) {
                    logFirestore("${snapshot.reference.path} okunamadı", e)
                    null
                }
            } else {
                null
            }) ?: return false

            // For example, 120 remaining plus 30 gives 150; a negative addSeconds shortens the
            // time.
            val newRemaining = session.remainingSeconds + addSeconds
            sessionRef.updateFields("remainingSeconds" to newRemaining)
            println("✅ $targetUserId süre uzatıldı: +${addSeconds} sn")
            true
        } catch (e: Exception) {
            println("❌ Extend other user time error: ${e.message}")
            false
        }
    }

}
