package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.RoomMessage
import com.belrator.blurroom.data.remote.BackendApi
import com.belrator.blurroom.data.remote.RoomRemoveRequest
import com.belrator.blurroom.data.remote.backendCall
import dev.gitlive.firebase.firestore.CollectionReference

class RoomRepository(
    private val backend: BackendApi,
    private val roomsCollection: CollectionReference
) {
    private companion object

    // ─────────────────────────────────────────────────────────
    //  ROOM MANAGEMENT
    // ─────────────────────────────────────────────────────────

    /** Kullanıcıyı odadan çıkar */
    suspend fun removeFromRoom(
        roomId: String, userId: String, hours: Int?
    ): Result<String> = runCatching {
        // Any failure from backendCall becomes a failed Result instead of being thrown; on success
        // the backend's message text is returned.
        backendCall { backend.removeFromRoom(RoomRemoveRequest(roomId, userId, hours)) }.message
    }

    /** Odadaki ban'ı kaldır */
    suspend fun unbanFromRoom(roomId: String, userId: String): Result<String> = runCatching {
        // The request is built from the room and user only, with no hours.
        backendCall { backend.unbanFromRoom(RoomRemoveRequest(roomId, userId)) }.message
    }


    /** Mesaj sabitle / sabitlemeyi kaldır */
    suspend fun pinMessage(roomId: String, message: RoomMessage?): Boolean {
        // Any exception is reported as false and never rethrown.
        return try {
            // Unpinning writes an empty map rather than removing the field, so readers must treat
            // an empty pinnedMessage as no pin. Only the first 500 characters of the text are
            // stored.
            val data = if (message != null) mapOf(
                "id"       to message.id,
                "username" to message.username,
                "message"  to message.message.take(500)
            ) else emptyMap()
            roomsCollection.document(roomId).updateFields { "pinnedMessage" to data }
            true
        } catch (e: Exception) { false }
    }

    /** Mesaj sil */
    suspend fun deleteMessage(roomId: String, messageId: String): Boolean {
        return try {
            messagesCol(roomId).document(messageId).delete()
            true
        } catch (e: Exception) { false }
    }

    /** Emoji tepkisi gönder */
    suspend fun sendReaction(roomId: String, userId: String, emoji: String) {
        try {
            roomsCollection.document(roomId)
                .collection("reactions")
                .add(Reaction(userId = userId, emoji = emoji))
        } catch (e: Throwable) {
            // Failures are ignored; a reaction is best-effort
        }
    }

}
