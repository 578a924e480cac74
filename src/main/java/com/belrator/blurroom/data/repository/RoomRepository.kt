/*
 * Manages chat rooms in two ways: through BackendApi calls for creating, leaving, closing,
 * renaming, inviting, removing, theming and permanent-room moderation, and through direct
 * Firestore reads and writes for everything else. Room documents live in "rooms", with "messages"
 * and "reactions" subcollections under each room, and per-user session documents live in
 * "user_sessions" under the id roomId_userId. A user enters through joinRoom into lobbyUsers, and
 * moveToActiveRoom and moveToLobby then shift them between lobbyUsers and currentUsers. These
 * moves run inside transactions that also start or cancel the isClosing countdown. Live views are
 * Flows built on Firestore snapshots, and most one-shot writes catch their own exceptions and
 * report the outcome as a Boolean, a Result or a printed line.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.Room
import com.belrator.blurroom.data.model.RoomMessage
import com.belrator.blurroom.data.model.RoomReaction
import com.belrator.blurroom.data.model.UserSession
import com.belrator.blurroom.data.remote.BackendApi
import com.belrator.blurroom.data.remote.CreateRoomRequest
import com.belrator.blurroom.data.remote.CreateRoomResponse
import com.belrator.blurroom.data.remote.RenameRoomRequest
import com.belrator.blurroom.data.remote.RoomIdRequest
import com.belrator.blurroom.data.remote.RoomInviteRequest
import com.belrator.blurroom.data.remote.PermanentModActionRequest
import com.belrator.blurroom.data.remote.RoomRemoveRequest
import com.belrator.blurroom.data.remote.RoomThemeRequest
import com.belrator.blurroom.data.remote.backendCall
import com.belrator.blurroom.shared.firebase.logFirestore
import com.belrator.blurroom.shared.firebase.observe
import com.belrator.blurroom.shared.firebase.observeEach
import com.belrator.blurroom.shared.firebase.timestampOf
import com.belrator.blurroom.shared.format.nowMillis
import com.belrator.blurroom.utils.Constants
import com.google.firebase.firestore.Query
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.BaseTimestamp
import dev.gitlive.firebase.firestore.BaseTimestampSerializer
import dev.gitlive.firebase.firestore.ChangeType
import dev.gitlive.firebase.firestore.CollectionReference
import dev.gitlive.firebase.firestore.FieldValue
import dev.gitlive.firebase.firestore.FieldsAndValuesUpdateDSL
import dev.gitlive.firebase.firestore.FirebaseFirestore
import dev.gitlive.firebase.firestore.FirebaseFirestoreException
import dev.gitlive.firebase.firestore.FirestoreExceptionCode
import dev.gitlive.firebase.firestore.ServerTimestampBehavior
import dev.gitlive.firebase.firestore.Timestamp
import dev.gitlive.firebase.firestore.code
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.serialization.Serializable

/**
 * Keeps no mutable state of its own; every method reads or writes remote data, so two calls on the
 * same room stay consistent only where a method runs a Firestore transaction or uses a server-side
 * field operation.
 */
class RoomRepository(private val backend: BackendApi) {

    /**
     * CLOSE_DELAY_MS is thirty seconds, the same delay moveToLobby adds to the clock when it sets
     * closingAt; CLOSING_NO_SPEAKERS and REACTIONS hold the closing reason and the subcollection
     * name that the methods below write out as literals.
     */
    private companion object {
        const val CLOSE_DELAY_MS      = 30_000L
        const val CLOSING_NO_SPEAKERS = "NO_SPEAKERS"
        const val REACTIONS           = "reactions"
    }

    /**
     * Resolved once per repository from the default Firebase app and shared by every query, write
     * and transaction below.
     */
    private val firestore: FirebaseFirestore = Firebase.firestore
    private val roomsCollection: CollectionReference = firestore.collection("rooms")
    /**
     * Session documents are keyed "roomId_userId", e.g. room "r1" and user "u9" give "r1_u9";
     * joinRoom, getUserSession, updateSessionTime, getUserSessionOnce and extendOtherUserTime
     * build that id, and observeRoomSessions parses it back.
     */
    private val sessionsCollection: CollectionReference = firestore.collection("user_sessions")

    private fun messagesCol(roomId: String) =
        roomsCollection.document(roomId).collection("messages")

    /* ── Create ──────────────────────────────────────────────────── */

    suspend fun createRoom(
        name: String,
        description: String,
        capacity: Int,
        isPrivate: Boolean,
        theme: Int = -1,
    ): Result<CreateRoomResponse> = runCatching {
        // The theme default of -1 is passed through unchanged; any exception thrown inside
        // backendCall becomes a failed Result instead of reaching the caller.
        backendCall { backend.createRoom(CreateRoomRequest(name, description, capacity, isPrivate, theme)) }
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
                    // ESTIMATE turns a server timestamp that is still pending, such as createdAt
                    // on a room this client just wrote, into a local estimate instead of null, so
                    // a freshly created room can still decode.
                    doc.data<Room>(ServerTimestampBehavior.ESTIMATE)
                } catch (e: Exception) {
                    // A room that fails to decode is logged and dropped, so one bad document
                    // shortens the list rather than ending the stream; a failure of the stream
                    // itself becomes one empty list through the catch below, after which the flow
                    // completes.
                    logFirestore("${doc.reference.path} okunamadı", e)
                    null
                }
            }
        }
        .catch { emit(emptyList()) }

    /** The rooms [uid] owns (live). */
    fun ownedRoomsFlow(uid: String): Flow<List<Room>> = roomsCollection
        .where { "ownerId" equalTo uid }
        .snapshots
        .map { snap -> snap.documents.mapNotNull { runCatching { it.data<Room>(ServerTimestampBehavior.ESTIMATE) }.getOrNull() } }
        .catch { emit(emptyList()) }

    /** Anlık oda verisini tek-seferlik okuma. */
    suspend fun getRoomOnce(roomId: String): Room? = try {
        // A failure of the read itself, such as a network or permission error, is caught by the
        // outer try and also yields null, so callers cannot tell a missing room from a failed
        // read.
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
        // Wrapping the snapshot stream in flow turns each snapshot, including one for a deleted or
        // never-created room, into exactly one emission of Room or null.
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
                emit(room)
            }
        }.catch { e ->
            logFirestore(ref.path, e)
            // After a listener error the flow emits one null and completes, so collectors see the
            // room as gone and receive no further updates.
            emit(null)
        }
    }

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
            // Firestore may run this block again if the room document changes before commit, so
            // its writes and log lines can repeat; the get on the room comes before the set and
            // updateFields calls because a transaction takes its reads before its writes.
            val success = firestore.runTransaction {
                val roomRef = roomsCollection.document(roomId)
                val snapshot = get(roomRef)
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

                room?.let { currentRoom ->
                    if (currentRoom.kickedUsers.contains(userId) && !bypassKick) {
                        // A user in kickedUsers is refused unless bypassKick is set, and nothing
                        // is written.
                        println("🚫 Kicked user $userId tried to rejoin room $roomId")
                        return@runTransaction false
                    }
                    
                    val currentUsers = currentRoom.currentUsers.toMutableList()
                    val lobbyUsers = currentRoom.lobbyUsers.toMutableList()

                    // A user already in either list counts as joined and gets true with no write,
                    // so repeating a join adds no duplicate entry and does not raise
                    // participantCount again.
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

                    // Example: the room is closing for a reason other than NO_SPEAKERS and its
                    // owner rejoins; a system message is written and cancelClosing clears the
                    // countdown in the same commit. With reason NO_SPEAKERS the owner just enters
                    // the lobby, and the countdown is cleared only when someone is promoted
                    // through moveToActiveRoom.
                    if (thisUserIsOwner) {
                        // The system message gets a new auto id in the room's messages
                        // subcollection, and that id is also copied into the message's id field.
                        val joinMsgRef = messagesCol(roomId).document
                        // System messages use 'system' as senderId
                        set(joinMsgRef, RoomMessage(
                            id = joinMsgRef.id,
                            roomId = roomId,
                            userId = "system",
                            username = "Sistem",
                            message = "Kurucu geri döndü! Oda kapatılmayacak 🎉",
                            timestamp = Timestamp.now()
                        ))
                        println("🎉 Owner returned — closing cancelled for room $roomId")
                    }

                    // participantCount is computed from the value read in this transaction, e.g. 4
                    // becomes 5, so concurrent joins are serialized by transaction retries instead
                    // of overwriting each other's increment.
                    updateFields(roomRef) {
                        "lobbyUsers" to lobbyUsers.toList()
                        "participantCount" to (currentRoom.participantCount + 1)
                        if (thisUserIsOwner) {
                            cancelClosing()
                        }
                    }

                    // There is one session document per room and user, keyed "roomId_userId". A
                    // join that gets this far overwrites it.
                    val session = UserSession(
                        userId = userId,
                        roomId = roomId,
                        joinedAt = Timestamp.now()
                    )
                    set(sessionsCollection.document("${roomId}_$userId"), session)
                    
                    println("✅ User $username joined room as listener")
                } ?: run {
                    // A missing or undecodable room makes the join fail with no writes.
                    println("❌ Room not found")
                    return@runTransaction false
                }

                true
            }

            success
        } catch (e: Exception) {
            // Any error, including a transaction that still fails after its retries, is printed
            // and reported as false.
            println("❌ Join room error: ${e.message}")
            false
        }
    }

    /**
     * Promotes a lobby user to speaker; returns true if the user already speaks or the move
     * commits, and false if the room is missing or unreadable, if the user is not in the lobby, or
     * on any error.
     */
    suspend fun moveToActiveRoom(roomId: String, userId: String, username: String): Boolean {
        return try {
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

                if (room == null) {
                    return@runTransaction false
                }

                if (room.currentUsers.contains(userId)) {
                    return@runTransaction true
                }

                val newCurrentUsers = room.currentUsers.toMutableList()
                val newLobbyUsers = room.lobbyUsers.toMutableList()

                // Only lobby users can be promoted, e.g. with currentUsers [a] and lobbyUsers [b],
                // moving b writes [a, b] and [], while moving c returns false with no write.
                if (!newLobbyUsers.contains(userId)) {
                    return@runTransaction false
                }

                newLobbyUsers.remove(userId)
                newCurrentUsers.add(userId)

                // Konuşmacı döndü: bekleyen NO_SPEAKERS kapanışı, ya da sahip döndüyse her kapanış iptal edilir.
                val clearClosing = room.isClosing &&
                    (room.closingReason == "NO_SPEAKERS" || room.ownerId == userId)
                // Example: a room closing with reason NO_SPEAKERS has its countdown cleared by any
                // promotion; with any other reason, only the owner's promotion clears it.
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

    /**
     * Demotes a speaker to the lobby; a missing or unreadable room, or a user not in currentUsers,
     * leaves everything unchanged, and errors are only printed, so the caller gets no result.
     */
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
                    if (newCurrentUsers.contains(userId)) {
                        newCurrentUsers.remove(userId)
                        // Because userId was just appended, the lobby list is never empty at this
                        // point, so the countdown starts whenever the last speaker steps down and
                        // no closing is already pending.
                        newLobbyUsers.add(userId)
                        // Konuşmacı kalmadı ama lobide bekleyen var → kapanış geri sayımını başlat.
                        val startClosing = newCurrentUsers.isEmpty() &&
                            newLobbyUsers.isNotEmpty() &&
                            !it.isClosing
                        // Example: currentUsers [a], lobbyUsers [b], not closing; demoting a
                        // writes currentUsers [], lobbyUsers [b, a], isClosing true, closingReason
                        // NO_SPEAKERS and a closingAt thirty seconds past this device's clock.
                        updateFields(roomRef) {
                            "currentUsers" to newCurrentUsers.toList()
                            "lobbyUsers" to newLobbyUsers.toList()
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

    /**
     * Only roomId is sent to the backend; a failure is printed and not returned, so callers cannot
     * tell whether the leave went through.
     */
    suspend fun leaveRoom(roomId: String, userId: String, username: String) {
        runCatching {
            backendCall { backend.leaveRoom(RoomIdRequest(roomId)) }
        }.onFailure { e ->
            println("❌ Leave room error: ${e.message}")
        }
    }

    // ==================== MESSAGES ====================

    /**
     * Mesaj gönderir — aktif odadaki katılımcılar için oda içi chat mesajı.
     */
    suspend fun sendMessageToRoom(roomId: String, message: RoomMessage) {
        try {
            // The reference is created first so its auto id can be copied into the message, and
            // roomId is overwritten too, so the stored fields match the document path whatever the
            // caller filled in; failures are only printed.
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
    fun observeRoomMessages(roomId: String, limit: Long = Constants.ROOM_MESSAGE_HISTORY_LIMIT): Flow<List<RoomMessage>> {
        // The query takes the newest limit messages by timestamp, and the map reverses them into
        // oldest-first order; e.g. with limit 3 and messages at t1 to t5, the query yields t5, t4,
        // t3 and the flow emits t3, t4, t5.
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
        // The empty username only appears in moveToActiveRoom's log line, and the Boolean result
        // of the promotion is discarded.
        if (isActiveParticipant) moveToActiveRoom(roomId, userId, "") else moveToLobby(roomId, userId)
    }
    
    /**
     * Delegates to removeFromRoom with no hours value and reports only whether the backend call
     * succeeded; kickedBy is not sent.
     */
    suspend   fun kickUserFromRoom(roomId: String, userId: String, kickedBy: String): Boolean =
        removeFromRoom(roomId, userId, null).isSuccess

    /**
     * Odayı backend üzerinden kapatır.
     */
    suspend fun deleteRoom(roomId: String, userId: String): Boolean {
        // Sends only roomId to the backend's closeRoom; userId is not part of the request, and any
        // failure is printed and reported as false.
        return runCatching { backendCall { backend.closeRoom(RoomIdRequest(roomId)) } }
            .onFailure { e -> println("❌ Delete room error: ${e.message}") }
            .isSuccess
    }

    /**
     * Defined as an extension on the update DSL so the same reset can go inside both transaction
     * updateFields blocks and plain ones; it lowers isClosing, overwrites closingReason and
     * removes the closingAt field from the document.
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
        // The id follows the roomId_userId scheme that joinRoom writes.
        val ref = sessionsCollection.document("${roomId}_$userId")
        return ref.observe<UserSession>()
    }
    
    /**
     * Odadaki oturumları dinler.
     */
    fun observeRoomSessions(roomId: String): Flow<List<UserSession>> {
        // Example: for roomId "r1", a document "r1_u9" whose userId field is blank is emitted with
        // userId "u9"; documents that already carry a userId pass through unchanged.
        return sessionsCollection
            .where { "roomId" equalTo roomId }
            .observeEach<UserSession> { doc, session ->
                // Eğer userId belgeye yazılmadıysa ID'den parse et
                if (session.userId.isBlank()) {
                    session.copy(userId = doc.id.removePrefix("${roomId}_"))
                } else {
                    session
                }
            }
    }

    /**
     * A Firestore update on a document that does not exist fails, so calling this before joinRoom
     * has written the session only prints an error; the value replaces remainingSeconds rather
     * than adding to it.
     */
    suspend fun updateSessionTime(roomId: String, userId: String, remainingSeconds: Int) {
        try {
            val sessionDoc = sessionsCollection.document("${roomId}_${userId}")
            sessionDoc.updateFields("remainingSeconds" to remainingSeconds)
        } catch (e: Exception) {
            println("❌ Update session time error: ${e.message}")
        }
    }

    /**
     * Returns null for a missing session, a document that will not decode, or any read error.
     */
    suspend fun getUserSessionOnce(roomId: String, userId: String): UserSession? {
        return try {
            val docRef = sessionsCollection.document("${roomId}_${userId}")
            val snap = docRef.get()
            if (!snap.exists) null
            else try {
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
        // Returns the gold balance carried in the backend response; any exception inside
        // backendCall becomes a failed Result.
        backendCall { backend.renameRoom(RenameRoomRequest(roomId = roomId, name = name)) }
            .goldBalance
    }

    /** Açıklama, kapasite ve gizlilik güncelleme. */
    suspend fun updateRoomSettings(
        roomId: String, description: String, capacity: Int, locked: Boolean
    ): Boolean = try {
        // Writes straight to the room document without the backend, mapping locked onto isPrivate;
        // if the room does not exist the update fails and false is returned.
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
        // On success the Result carries the backend's message text.
        backendCall {
            backend.inviteToRoom(RoomInviteRequest(roomId = roomId, toUserId = toUserId))
        }.message
    }

    // ─────────────────────────────────────────────────────────
    //  ROOM MANAGEMENT
    // ─────────────────────────────────────────────────────────

    /** Kullanıcıyı odadan çıkar */
    suspend fun removeFromRoom(
        roomId: String, userId: String, hours: Int?
    ): Result<String> = runCatching {
        // A null hours value is sent as it is; the message from the backend response is passed
        // back on success.
        backendCall { backend.removeFromRoom(RoomRemoveRequest(roomId, userId, hours)) }.message
    }

    /** Odadaki ban'ı kaldır */
    suspend fun unbanFromRoom(roomId: String, userId: String): Result<String> = runCatching {
        // Builds RoomRemoveRequest without an hours argument and returns the backend's message on
        // success.
        backendCall { backend.unbanFromRoom(RoomRemoveRequest(roomId, userId)) }.message
    }


    /** Mesaj sabitle / sabitlemeyi kaldır */
    suspend fun pinMessage(roomId: String, message: RoomMessage?): Boolean {
        return try {
            // A null message clears the pin by storing an empty map; otherwise only id, username
            // and the first 500 characters of the text are stored, e.g. a 620-character message is
            // cut to 500.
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
            // Firestore treats deleting a missing document as success, so true does not prove the
            // message existed.
            messagesCol(roomId).document(messageId).delete()
            true
        } catch (e: Exception) { false }
    }

    /** Emoji tepkisi gönder */
    suspend fun sendReaction(roomId: String, userId: String, emoji: String) {
        try {
            // Each call adds a new document with an auto id, so repeated reactions become separate
            // documents; the timestamp is left for the server to fill in.
            roomsCollection.document(roomId)
                .collection("reactions")
                .add(Reaction(userId = userId, emoji = emoji))
        } catch (e: Throwable) {
            // Failures are ignored; a reaction is best-effort
        }
    }

    /**
     * Odaya gelen reaksiyon eventlerini Firestore'dan real-time dinle.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun observeReactions(roomId: String): Flow<RoomReaction> {
        // since is fixed once, when the flow is built, and handed to observeReactionsFilter;
        // Firestore's first snapshot reports every matching document as ADDED, so which older
        // reactions appear depends on that filter.
        val since = Timestamp.now()
        return roomsCollection
            .document(roomId)
            .collection("reactions")
            .where { observeReactionsFilter(since, this) }
            .snapshots
            .flatMapConcat { snapshot ->
                val reactions = snapshot.documentChanges
                    .filter { it.type == ChangeType.ADDED }
                    .mapNotNull { change ->
                        runCatching { change.document.data<RoomReaction>() }.getOrNull()
                    }
                // flatMapConcat emits each snapshot's reactions in order before those of the next
                // snapshot, and an empty batch adds nothing; documents that fail to decode are
                // skipped.
                if (reactions.isEmpty()) {
                    emptyFlow()
                } else {
                    // Only documents newly added in each snapshot are emitted, so a reaction is
                    // delivered once.
                    flowOf(*reactions.toTypedArray())
                }
            }
            .catch { e ->
                if ((e as? FirebaseFirestoreException)?.code == FirestoreExceptionCode.PERMISSION_DENIED) {
                    // PERMISSION_DENIED ends the flow silently while other errors are printed;
                    // either way the flow completes and emits no further reactions.
                    return@catch
                }
                println("❌ Reactions listener error: ${e.message}")
            }
    }

    suspend fun setModerator(roomId: String, targetUserId: String, enabled: Boolean): Boolean {
        return try {
            // arrayUnion and arrayRemove are applied by the server, so no read or transaction is
            // needed and repeating a call changes nothing more, e.g. adding an existing moderator
            // leaves the array as it was.
            val fieldValue = if (enabled) {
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
            // The read and the write share one transaction, so concurrent mutes in the same room
            // do not drop each other's entries.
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
                if (room != null && targetUserId !in room.mutedUsers) {
                    val updatedMuted = room.mutedUsers + targetUserId
                    updateFields(docRef) { "mutedUsers" to updatedMuted }
                }
            }
            // True is returned once the transaction completes, including when the room is missing
            // or the user was already muted; false comes only from an exception.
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
                    // filter removes every copy of the id, so a duplicated entry is cleared too;
                    // the list is written even when the user was not muted.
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
            // The dotted path updates a single entry of micStatusMap, e.g. user "u1" sets
            // micStatusMap.u1 and leaves other users' entries alone; the update fails on a missing
            // room document, and the error is only printed.
            roomsCollection.document(roomId).update("micStatusMap.$userId" to micEnabled)
        } catch (e: Exception) {
            println("❌ Update mic status error: ${e.message}")
        }
    }

    suspend fun blockUserInRoom(roomId: String, userId: String) {
        try {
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
                if (room != null) {
                    // Each list is edited without adding duplicates, e.g. a speaker already in
                    // roomBlockedUsers stays there once but is still moved to the lobby.
                    val currentBlocked = room.roomBlockedUsers.toMutableList()
                    if (!currentBlocked.contains(userId)) currentBlocked.add(userId)

                    // The blocked user leaves the room and is sent back to the lobby
                    val currentUsers = room.currentUsers.toMutableList()
                    val lobbyUsers = room.lobbyUsers.toMutableList()
                    currentUsers.remove(userId)
                    if (!lobbyUsers.contains(userId)) lobbyUsers.add(userId)

                    // Unlike moveToLobby, this write sets no closing fields, even when the blocked
                    // user was the last speaker.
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
            // The room is read only to confirm that it exists and decodes; otherwise the method
            // returns without writing.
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

            // arrayRemove runs on the server outside any transaction and removes every occurrence
            // of the id.
            val updatedBlocked = FieldValue.arrayRemove(userId)

            roomRef.updateFields {
                "roomBlockedUsers" to updatedBlocked
            }
        } catch (e: Exception) {
            println("❌ Unblock user in room error: ${e.message}")
        }
    }

    suspend fun extendOtherUserTime(roomId: String, targetUserId: String, addSeconds: Int): Boolean {
        return try {
            val sessionRef = sessionsCollection.document("${roomId}_${targetUserId}")
            val snapshot = sessionRef.get()
            // Stops with false when the session is missing or unreadable, so this method never
            // creates a session.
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

            // The server applies the increment, e.g. remainingSeconds 120 plus addSeconds 60
            // becomes 180 even if another write landed in between; a negative value shortens the
            // time.
            val newRemaining = FieldValue.increment(addSeconds)
            sessionRef.updateFields("remainingSeconds" to newRemaining)
            println("✅ $targetUserId süre uzatıldı: +${addSeconds} sn")
            true
        } catch (e: Exception) {
            println("❌ Extend other user time error: ${e.message}")
            false
        }
    }

    /**
     * Private write model used only by sendReaction; observeReactions reads the same documents
     * back as RoomReaction.
     */
    @Serializable
    private data class Reaction(
        val userId: String,
        val emoji: String,
        // Left unset, the server fills in the time when the reaction is written.
        @Serializable(with = BaseTimestampSerializer::class)
        val timestamp: BaseTimestamp = Timestamp.ServerTimestamp
    )

    /** Odanın koltuk sayısını değiştirir. */
    suspend fun updateCapacity(roomId: String, capacity: Int): Boolean = try {
        /**
         * Writes capacity directly to the room document and returns false on any failure,
         * including a missing room.
         */
        roomsCollection.document(roomId).updateFields("capacity" to capacity)
        true
    } catch (_: Exception) {
        false
    }

    /** Oda temasını backend üzerinden değiştirir; güncel altın bakiyesini döndürür. */
    suspend fun setRoomTheme(roomId: String, theme: Int): Result<Int> = runCatching {
        // Same result shape as renameRoom: the gold balance from the backend response, or a failed
        // Result.
        backendCall { backend.setRoomTheme(RoomThemeRequest(roomId, theme)) }.goldBalance
    }

    /** Kalıcı oda moderatörleri (perm_moderators belge kimlikleri). */
    fun observePermModerators(): Flow<Set<String>> =
        firestore.collection("perm_moderators").snapshots.map { snap -> snap.documents.map { it.id }.toSet() }

    /** Kalıcı odalardaki yazı yasağının bitişi (ms); yoksa null. */
    fun observePermChatBan(userId: String): Flow<Long?> =
        PermChatBanFlow(firestore.collection("perm_chat_bans").document(userId).snapshots)

    /** Kalıcı odada moderatör aksiyonu; backend'in mesajını döndürür. */
    suspend fun permanentModAction(
        roomId: String, action: String, targetUserId: String, minutes: Int?, messageId: String, note: String
    ): Result<String> = runCatching {
        // The request takes targetUserId before action, so the arguments are passed in a different
        // order from this method's parameters; the backend's message is returned on success.
        backendCall {
            backend.permanentModAction(PermanentModActionRequest(roomId, targetUserId, action, minutes, messageId, note))
        }.message
    }
}
