package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.Room
import com.belrator.blurroom.data.model.RoomMessage
import com.belrator.blurroom.data.model.UserSession
import com.belrator.blurroom.shared.firebase.logFirestore
import dev.gitlive.firebase.firestore.FirebaseFirestore
import dev.gitlive.firebase.firestore.ServerTimestampBehavior
import dev.gitlive.firebase.firestore.Timestamp

class RoomRepository(
    private val firestore: FirebaseFirestore
) {
    private val roomsCollection = firestore.collection(Constants.FirestoreCollections.ROOMS)

    private val sessionsCollection = firestore.collection(Constants.FirestoreCollections.USER_ROOM_SESSIONS)

    private companion object

    /* ----------------------------
     * JOIN ROOM (Lobby)
     * ---------------------------- */
    suspend fun joinRoom(
        roomId: String,
        userId: String,
        username: String,
        bypassKick: Boolean = false
    ): Boolean {
        return try {
            // The room read and every write below run in one transaction, so lobbyUsers and
            // participantCount are derived from the same snapshot. The block's Boolean is the join
            // result.
            val success = firestore.runTransaction {
                val roomRef = roomsCollection.document(roomId)
                val snapshot = get(roomRef)
                val room = if (snapshot.exists) {
                    try {
                        // ESTIMATE fills pending server timestamps with a local estimate instead
                        // of null.
                        snapshot.data<Room>(ServerTimestampBehavior.ESTIMATE)
                    } catch (e: Exception) {
                        // A room document that cannot be parsed is treated like a missing room, so
                        // the join returns false.
                        logFirestore("${snapshot.reference.path} okunamadı", e)
                        null
                    }
                } else {
                    null
                }

                // A kicked user is refused unless bypassKick is set.
                room?.let { currentRoom ->
                    if (currentRoom.kickedUsers.contains(userId) && !bypassKick) {
                        println("🚫 Kicked user $userId tried to rejoin room $roomId")
                        return@runTransaction false
                    }
                    
                    val currentUsers = currentRoom.currentUsers.toMutableList()
                    val lobbyUsers = currentRoom.lobbyUsers.toMutableList()

                    // Joining again returns true without touching lobbyUsers, participantCount or
                    // the session.
                    if (currentUsers.contains(userId) || lobbyUsers.contains(userId)) {
                        println("⚠️ User already in room")
                        return@runTransaction true
                    }

                    // Default: always add to lobby
                    lobbyUsers.add(userId)

                    // Kurucu geri döndüyse ve kapanma nedeni NO_SPEAKERS değilse kapanma iptal edilir
                    val thisUserIsOwner = currentRoom.isClosing
                            && currentRoom.ownerId == userId
                            && currentRoom.closingReason != "NO_SPEAKERS"

                    if (thisUserIsOwner) {
                        val joinMsgRef = messagesCol(roomId).document
                        // System messages use 'system' as senderId
                        set(joinMsgRef, RoomMessage(
                            id = joinMsgRef.id,
                            roomId = roomId,
                            senderId = "system",
                            senderUsername = "Sistem",
                            text = "Kurucu geri döndü! Oda kapatılmayacak 🎉",
                            timestamp = Timestamp.now()
                        ))
                        println("🎉 Owner returned — closing cancelled for room $roomId")
                    }

                    updateFields(roomRef) {
                        "lobbyUsers" to lobbyUsers.toList()
                        "participantCount" to (currentRoom.participantCount + 1)
                        if (thisUserIsOwner) {
                            cancelClosing()
                        }
                    }

                    // There is one session document per room and user, keyed "roomId_userId". A
                    // join that gets this far overwrites it and resets kickCount to 0.
                    val session = UserSession(
                        userId = userId,
                        roomId = roomId,
                        kickCount = 0,
                        joinedAt = Timestamp.now()
                    )
                    set(sessionsCollection.document("${roomId}_$userId"), session)
                    
                    println("✅ User $username joined room as listener")
                } ?: run {
                    println("❌ Room not found")
                    return@runTransaction false
                }

                true
            }

            success
        } catch (e: Exception) {
            println("❌ Join room error: ${e.message}")
            false
        }
    }

}
