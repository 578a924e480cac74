package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.UserSession
import com.belrator.blurroom.data.remote.BackendApi
import com.belrator.blurroom.data.remote.backendCall
import com.belrator.blurroom.data.remote.RenameRoomRequest
import com.belrator.blurroom.data.remote.RoomInviteRequest
import com.belrator.blurroom.shared.firebase.logFirestore
import dev.gitlive.firebase.firestore.CollectionReference
import dev.gitlive.firebase.firestore.ServerTimestampBehavior

class RoomRepository(
    private val backend: BackendApi,
    private val roomsCollection: CollectionReference,
    private val sessionsCollection: CollectionReference
) {

    private companion object

    suspend fun updateSessionTime(roomId: String, userId: String, remainingSeconds: Int) {
        try {
            // Session documents are keyed "roomId_userId", and getUserSessionOnce reads the same
            // key. An update fails on a missing document; that error is only printed.
            val sessionDoc = sessionsCollection.document("${roomId}_${userId}")
            sessionDoc.updateFields("remainingSeconds" to remainingSeconds)
        } catch (e: Exception) {
            println("❌ Update session time error: ${e.message}")
        }
    }

    suspend fun getUserSessionOnce(roomId: String, userId: String): UserSession? {
        return try {
            val docRef = sessionsCollection.document("${roomId}_${userId}")
            val snap = docRef.get()
            // Null means either no session document or one that could not be read or decoded. Only
            // decode failures are logged.
            if (!snap.exists) null
            else try {
                // ESTIMATE makes a server timestamp that is still pending read as a local
                // estimate, so it is not null.
                snap.data<UserSession>(ServerTimestampBehavior.ESTIMATE)
            } catch (e: Exception) {
                logFirestore("${snap.reference.path} okunamadı", e)
                null
            }
        } catch (_: Exception) {
            null
        }
    }

    // ── Oda işlemleri ──────────────────────────────────────────

    /** Odanın adını backend üzerinden değiştirir; güncel altın bakiyesini döndürür. */
    suspend fun renameRoom(roomId: String, name: String): Result<Int> = runCatching {
        // Backend errors come back as Result.failure instead of being thrown.
        backendCall { backend.renameRoom(RenameRoomRequest(roomId = roomId, name = name)) }
            .goldBalance
    }

    /** Açıklama, kapasite ve gizlilik güncelleme. */
    suspend fun updateRoomSettings(
        roomId: String, description: String, capacity: Int, locked: Boolean
    ): Boolean = try {
        // The locked flag is stored under "isPrivate". Any failure returns false and its cause is
        // discarded.
        roomsCollection.document(roomId).updateFields(
            "description" to description,
            "capacity" to capacity,
            "isPrivate" to locked
        )
        true
    } catch (_: Exception) {
        false
    }

    /** Odaya davet backend üzerinden; backend'in döndürdüğü mesajı verir. */
    suspend fun inviteToRoom(roomId: String, toUserId: String): Result<String> = runCatching {
        backendCall {
            backend.inviteToRoom(RoomInviteRequest(roomId = roomId, toUserId = toUserId))
        }.message
    }
}
