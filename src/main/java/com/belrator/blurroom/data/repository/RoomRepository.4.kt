package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.RoomMessage
import com.belrator.blurroom.data.model.UserSession
import com.belrator.blurroom.data.remote.BackendApi
import com.belrator.blurroom.data.remote.RoomIdRequest
import com.belrator.blurroom.data.remote.backendCall
import com.google.firebase.firestore.Query
import dev.gitlive.firebase.firestore.CollectionReference
import dev.gitlive.firebase.firestore.FieldValue
import dev.gitlive.firebase.firestore.FieldsAndValuesUpdateDSL
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class RoomRepository(
    private val backend: BackendApi,
    private val sessionsCollection: CollectionReference
) {

    private companion object

    // ==================== MESSAGES ====================

    /**
     * Mesaj gönderir — aktif odadaki katılımcılar için oda içi chat mesajı.
     */
    suspend fun sendMessageToRoom(roomId: String, message: RoomMessage) {
        // Failures are only printed, so the caller never sees an error.
        try {
            val docRef = messagesCol(roomId).document
            docRef.set(message.copy(id = docRef.id, roomId = roomId))
            println("✅ Message sent to room")
        } catch (e: Exception) {
            println("❌ Send message error: ${e.message}")
        }
    }
    
    /**
     * Oda içi mesajları dinler.
     */
    fun observeRoomMessages(roomId: String, limit: Long = 100): Flow<List<RoomMessage>> {
        // Sorting newest first with a limit keeps the latest messages, and reversing restores
        // oldest-first order. With 150 messages and a limit of 100, messages 51 to 150 are emitted
        // in ascending time.
        return messagesCol(roomId)
            .orderBy("timestamp", Query.Direction.DESCENDING)
            .limit(limit)
            .observeEach<RoomMessage>()
            .map { messages -> messages.reversed() }
    }
    
    // ==================== SESSION YÖNETİMİ ====================
    
    /**
     * Katılımcıyı aktif odaya ya da bekleme alanına (lobby) taşır.
     */
    suspend   fun updateParticipantStatus(
        roomId: String,
        userId: String,
        isActiveParticipant: Boolean
    ) {
        if (isActiveParticipant) moveToActiveRoom(roomId, userId, "") else moveToLobby(roomId, userId)
    }
    
    suspend   fun kickUserFromRoom(roomId: String, userId: String, kickedBy: String): Boolean =
        removeFromRoom(roomId, userId, null).isSuccess

    /**
     * Odayı backend üzerinden kapatır.
     */
    suspend fun deleteRoom(roomId: String, userId: String): Boolean {
        return runCatching { backendCall { backend.closeRoom(RoomIdRequest(roomId)) } }
            .onFailure { e -> println("❌ Delete room error: ${e.message}") }
            .isSuccess
    }

    /**
     * closingAt is removed from the document rather than set to an empty value.
     */
    private fun FieldsAndValuesUpdateDSL.cancelClosing() {
        "isClosing" to false
        "closingReason" to ""
        "closingAt" to FieldValue.delete
    }

    /**
     * Kullanıcının oda oturum belgesini dinler.
     */
    fun getUserSession(roomId: String, userId: String): Flow<UserSession?> {
        // This ID must match the "roomId_userId" form used by observeRoomSessions.
        val ref = sessionsCollection.document("${roomId}_$userId")
        return ref.observe<UserSession>()
    }
    
    /**
     * Odadaki oturumları dinler.
     */
    fun observeRoomSessions(roomId: String): Flow<List<UserSession>> {
        return sessionsCollection
            .where { "roomId" equalTo roomId }
            .observeEach<UserSession> { doc, session ->
                // Eğer userId belgeye yazılmadıysa ID'den parse et
                if (session.userId.isBlank()) {
                    // Session document IDs have the form "roomId_userId", so stripping the room
                    // prefix recovers the user ID when the stored field is blank.
                    session.copy(userId = doc.id.removePrefix("${roomId}_"))
                } else {
                    session
                }
            }
    }

}
