/*
 * Sends admin actions (ghost mode, user and room sanctions) to the backend and reads ghost
 * sessions, the audit log and sanctions from Firestore. Each write wraps its backend call in
 * runCatching, so a thrown error comes back as a failed Result instead of propagating to the
 * caller. The reads return Flows that re-emit on every snapshot change; getSanctions is the only
 * one-shot query. No state is kept between calls apart from the Firestore handle.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.AuditEntry
import com.belrator.blurroom.data.model.GhostSession
import com.belrator.blurroom.data.model.Sanction
import com.belrator.blurroom.data.remote.BackendApi
import com.belrator.blurroom.data.remote.GhostRequest
import com.belrator.blurroom.data.remote.GhostResponse
import com.belrator.blurroom.data.remote.GhostRoomRequest
import com.belrator.blurroom.data.remote.RoomSanctionRequest
import com.belrator.blurroom.data.remote.SanctionRemoveRequest
import com.belrator.blurroom.data.remote.SanctionRequest
import com.belrator.blurroom.data.remote.backendCall

import com.belrator.blurroom.shared.firebase.millis
import com.belrator.blurroom.shared.firebase.observe
import com.belrator.blurroom.shared.firebase.observeEach
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.Direction
import dev.gitlive.firebase.firestore.firestore

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Yönetim işleri için repository: ghost oturumları, yaptırım ver/kaldır,
 * oda yaptırımı, denetim günlüğü ve kullanıcı yaptırım takibi.
 *
 * Yazma işlemleri backend üzerinden gider; okuma (dinleme) ise Firestore'dan
 * canlı izlenir.
 */
class AdminRepository(private val backend: BackendApi) {
    /**
     * Shared by every read below; the collection names come from the companion constants.
     */
    private val firestore = Firebase.firestore

    // ---- Ghost ----

    suspend fun setGhost(enabled: Boolean, roomId: String?): Result<GhostResponse> = runCatching {
        // A null roomId is passed through unchanged in the request.
        backendCall { backend.setGhost(GhostRequest(enabled, roomId)) }
    }

    suspend fun ghostEnter(roomId: String): Result<GhostResponse> = runCatching {
        backendCall { backend.ghostEnter(GhostRoomRequest(roomId)) }
    }

    suspend fun ghostLeave(roomId: String): Result<GhostResponse> = runCatching {
        backendCall { backend.ghostLeave(GhostRoomRequest(roomId)) }
    }

    /** Bir uid'nin ghost oturumunu canlı izler. */
    fun observeGhost(uid: String): Flow<GhostSession?> =
        firestore.collection(GHOSTS).document(uid)
            .observe<GhostSession>()

    /** Aktif ghost oturumları; süper admin olmayanlar yalnız seviye 1'i görür, oda verilirse ona daraltılır. */
    fun observeGhosts(isSuperAdmin: Boolean, roomId: String? = null): Flow<List<GhostSession>> =
        firestore.collection(GHOSTS)
            .where {
                // The ghostMode condition is always present; the others are spread in only when
                // they apply. For example, isSuperAdmin=false with roomId "r1" gives three
                // conditions, while isSuperAdmin=true with no room gives only ghostMode.
                all(
                    "ghostMode" equalTo true,
                    *listOfNotNull(
                        if (!isSuperAdmin) "level" equalTo 1 else null,
                        roomId?.let { "roomId" equalTo it },
                    ).toTypedArray(),
                )
            }
            .observeEach<GhostSession>()

    // ---- Yaptırımlar / günlük ----

    suspend fun sanction(
        userId: String,
        type: String,
        hours: Int?,
        reason: String,
    ): Result<Unit> = runCatching {
        // The reason is trimmed before sending, so surrounding whitespace never reaches the
        // backend.
        backendCall { backend.sanction(SanctionRequest(userId, type, hours, reason.trim())) }
        // Discards the backend response so callers only see success or failure.
        Unit
    }

    suspend fun removeSanction(userId: String, type: String): Result<Unit> = runCatching {
        backendCall { backend.removeSanction(SanctionRemoveRequest(userId, type)) }
        Unit
    }

    /** Oda yaptırımı; backend'in döndürdüğü mesajı verir. */
    suspend fun roomSanction(
        roomId: String,
        userId: String,
        mode: String,
        hours: Int?,
        reason: String,
    ): Result<String> = runCatching {
        // The success value is the backend's message field, not the whole response.
        backendCall { backend.roomSanction(RoomSanctionRequest(roomId, userId, mode, hours, reason.trim())) }.message
    }

    /**
     * Descending order plus the limit keeps only the newest entries, 100 by default. Each entry's
     * id is filled from its Firestore document id.
     */
    fun observeAudit(limit: Long = 100): Flow<List<AuditEntry>> =
        firestore.collection(AUDIT)
            .orderBy("timestamp", Direction.DESCENDING)
            .limit(limit)
            .observeEach<AuditEntry> { d, e -> e.copy(id = d.id) }

    /** Bir kullanıcının aktif yaptırımları. */
    fun observeSanctions(userId: String): Flow<List<Sanction>> =
        firestore.collection(SANCTIONS)
            .where { all("userId" equalTo userId, "active" equalTo true) }
            .observeEach<Sanction> { d, s -> s.copy(id = d.id) }
            .map { it }

    /** Bir kullanıcının yürürlükteki sohbet yasağı ve bitişi (epoch ms). */
    suspend fun getSanctions(userId: String): Result<UserSanctions> = runCatching {
        // Reads once rather than listening. The query already requires active, but each result
        // must also be of type "chat" and pass isInForce.
        val chatBans = firestore.collection(SANCTIONS)
            .where { all("userId" equalTo userId, "active" equalTo true) }
            .get().documents.map { it.data<Sanction>() }
            .filter { it.type == "chat" && it.isInForce }
        // The end time is the latest until among the bans in force, e.g. 1000 and 5000 give 5000.
        // Bans without an until are skipped, so a single such ban yields (true, null).
        UserSanctions(chatBans.isNotEmpty(), chatBans.mapNotNull { it.until?.millis }.maxOrNull())
    }

    /**
     * The Firestore collection names used by the queries above.
     */
    companion object {
        const val GHOSTS = "ghost_sessions"
        const val AUDIT = "admin_audit"
        const val SANCTIONS = "sanctions"
    }
}

/** A user's sanctions in force, as the chat screen needs them. */
data class UserSanctions(val isChatBanned: Boolean, val chatBanUntil: Long?)
