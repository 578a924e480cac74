/*
 * Keeps the shared record of a 1-1 call in the Firestore `calls` collection. The caller adds a
 * ringing document, and the callee watches for ringing documents addressed to it. Both sides then
 * update and observe fields on that same document. The id from createCall is the key that every
 * other method needs. updateCallStatus and setMicMuted swallow write failures, and createCall
 * turns them into null. Reads map documents to CallModel or CallState and copy the document id in
 * afterwards.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.CallModel
import com.belrator.blurroom.shared.firebase.logFirestore
import com.belrator.blurroom.shared.firebase.observeSnapshots
import com.belrator.blurroom.shared.format.nowMillis
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.CollectionReference
import dev.gitlive.firebase.firestore.ServerTimestampBehavior
import dev.gitlive.firebase.firestore.Timestamp
import dev.gitlive.firebase.firestore.TimestampSerializer
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.serialization.Serializable

/**
 * 1-1 görüşme için Firestore `calls` koleksiyonu.
 *
 * Arayan `createCall` ile `status=ringing` doc oluşturur (LiveKit oda adını
 * da yazar). Aranan `getIncomingCallFlow` ile ringing çağrıları dinler.
 * Durum değişiklikleri `status` alanıyla gider.
 */
class CallRepository {

    private companion object {
        /**
         * The mute flag's field name is this prefix plus a user id, so each participant writes
         * only its own field; for user "u1" the field is "micMuted_u1".
         */
        const val MIC_MUTED_PREFIX = "micMuted_"
    }

    /**
     * A getter, so the collection reference is looked up on every access rather than held.
     */
    private val callsCol: CollectionReference
        get() = Firebase.firestore.collection("calls")

    // ── Başlat (arayan) ────────────────────────────────────────────────
    /**
     * Yeni call doc'u oluşturur (`status=ringing`, LiveKit oda adı
     * `call_<millis>`), doc id'sini döner. Hata olursa null döner.
     */
    suspend fun createCall(
        callerId: String,
        callerName: String,
        calleeId: String,
        calleeName: String
    ): String? {
        return try {
            // add lets Firestore generate the document id; the room name is "call_" plus the local
            // clock in millis, e.g. 1700 gives "call_1700".
            val doc = callsCol.add(
                NewCall(
                    callerId = callerId,
                    callerName = callerName,
                    calleeId = calleeId,
                    calleeName = calleeName,
                    liveKitRoomName = "call_" + nowMillis(),
                    status = "ringing",
                    createdAt = Timestamp.now()
                )
            )
            doc.id
        } catch (e: Exception) {
            // Any exception, whether network or permission, becomes null, so callers must read
            // null as "no call was created".
            null
        }
    }

    // ── Durum güncelle ──────────────────────────────────────────────────
    suspend fun updateCallStatus(callId: String, status: String) {
        try {
            // updateFields changes only `status` and leaves every other field as it is; updating a
            // document that does not exist throws, and that is swallowed here too.
            callsCol.document(callId).updateFields("status" to status)
        } catch (_: Exception) {
        }
    }

    // ── Gelen çağrı listener'ı (callee tarafı) ──────────────────────────
    /**
     * Belirli kullanıcıya gelen ringing çağrıları dinler. Her snapshot
     * değişikliğinde tetiklenir.
     */
    fun getIncomingCallFlow(userId: String): Flow<CallModel?> {
        // A listener error of type Exception is logged and ends the flow quietly; other throwables
        // are rethrown.
        return callsCol
            .where {
                // Both equality filters must hold, so a document leaves the result as soon as its
                // status stops being "ringing".
                all(
                    "calleeId" equalTo userId,
                    "status" equalTo "ringing"
                )
            }
            .snapshots
            .map { snapshot ->
                snapshot.documents.firstNotNullOfOrNull { doc ->
                    try {
                        // The id is not part of the stored data, so it is copied in. Only the
                        // first document that decodes is emitted. If nothing matches or nothing
                        // decodes, null is emitted, meaning no incoming call.
                        doc.data<CallModel>().copy(id = doc.id)
                    } catch (e: Exception) {
                        // A malformed document is logged and skipped so it does not hide a later
                        // valid one.
                        logFirestore("${doc.reference.path} okunamadı", e)
                        null
                    }
                }
            }
            .catch { e ->
                if (e is Exception) logFirestore("calls dinlenemedi", e) else throw e
            }
    }

    // ── Durum dinle (caller tarafı) ────────────────────────────────────
    /** Caller kendi çağrısının durumunu dinler. */
    fun getCallStatusFlow(callId: String): Flow<String> {
        // A missing document or status maps to "", not an error.
        return callsCol.document(callId)
            .observeSnapshots()
            .map { snap -> snap.get<String?>("status") ?: "" }
    }

    /**
     * Çağrının tam durumunu (status, mute'lu kullanıcılar, süre limiti,
     * bitiş nedeni) dinler.
     */
    fun observeCallState(callId: String): Flow<CallState> {
        return callsCol.document(callId)
            .observeSnapshots()
            .mapNotNull { snap ->
                if (!snap.exists) return@mapNotNull null
                // Snapshots of a missing document, or one without a status, are dropped, so
                // collectors only ever see states that have a status.
                val status = snap.get<String?>("status") ?: return@mapNotNull null
                // Mute durumu her katılımcı için ayrı "micMuted_<userId>" alanında tutulur
                val mutedUsers = listOfNotNull(
                    snap.get<String?>("callerId"),
                    snap.get<String?>("calleeId")
                ).filter { snap.get<Boolean?>(MIC_MUTED_PREFIX + it) == true }.toSet()
                // With callerId "a", calleeId "b" and micMuted_b true, mutedUsers is {"b"}; flags
                // for any other user id are ignored.
                CallState(
                    status = status,
                    mutedUsers = mutedUsers,
                    acceptedAt = snap.get<Long?>("acceptedAt"),
                    endsAt = snap.get<Long?>("endsAt"),
                    endReason = snap.get<String?>("endReason") ?: ""
                )
            }
    }

    /** Kendi mikrofon durumumu (mute) karşı tarafa yazar. */
    suspend fun setMicMuted(callId: String, userId: String, muted: Boolean) {
        try {
            // Writes only this user's flag, so the two sides never overwrite each other's mute
            // state.
            callsCol.document(callId).updateFields(MIC_MUTED_PREFIX + userId to muted)
        } catch (_: Exception) {
        }
    }

    /**
     * limitSeconds uses integer division of millis: acceptedAt 1000 and endsAt 61000 give 60, and
     * 61999 would also give 60.
     */
    data class CallState(
        val status: String,
        val mutedUsers: Set<String>,
        val acceptedAt: Long? = null,
        val endsAt: Long? = null,
        val endReason: String = ""
    ) {
        /** `acceptedAt` ile `endsAt` arasındaki süre (saniye). */
        val limitSeconds: Long?
            get() = if (acceptedAt != null && endsAt != null) (endsAt - acceptedAt) / 1000 else null
    }

    /** Tek seferlik okuma; doc yoksa, okunamazsa veya hata olursa null döner. */
    suspend fun getCallOnce(callId: String): CallModel? {
        return try {
            val snap = callsCol.document(callId).get()
            val model = if (snap.exists) {
                try {
                    // ESTIMATE makes a server timestamp that is not yet confirmed read as a local
                    // estimate instead of null.
                    snap.data<CallModel>(ServerTimestampBehavior.ESTIMATE)
                } catch (e: Exception) {
                    logFirestore(snap.reference.path + " okunamadı", e)
                    null
                }
            } else {
                null
            }
            model?.copy(id = snap.id)
        } catch (_: Exception) {
            // Catches failures of the `get` itself; decoding errors are handled in the inner catch
            // above.
            null
        }
    }

    // ── Veri modeli ─────────────────────────────────────────────────────
    @Serializable
    private data class NewCall(
        val callerId: String,
        val callerName: String,
        val calleeId: String,
        val calleeName: String,
        val liveKitRoomName: String,
        val status: String,
        @Serializable(with = TimestampSerializer::class) val createdAt: Timestamp
    )
}
