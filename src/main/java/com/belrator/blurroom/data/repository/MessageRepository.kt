package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.Friend
import com.belrator.blurroom.data.model.Message
import com.belrator.blurroom.data.model.MessageType
import com.belrator.blurroom.data.remote.BackendApi
import com.belrator.blurroom.data.remote.FriendRequestBody
import com.belrator.blurroom.data.remote.TransferRequest
import com.belrator.blurroom.data.remote.backendCall
import com.belrator.blurroom.shared.firebase.logFirestore
import com.belrator.blurroom.shared.firebase.millis
import com.belrator.blurroom.shared.firebase.observeEach
import com.belrator.blurroom.shared.firebase.observeSnapshots
import com.belrator.blurroom.shared.firebase.timestampOf
import com.belrator.blurroom.shared.format.nowMillis
import com.belrator.blurroom.utils.FcmNotificationHelper
import com.google.firebase.firestore.FirebaseFirestoreException
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.BaseTimestamp
import dev.gitlive.firebase.firestore.FieldValue
import dev.gitlive.firebase.firestore.ServerTimestampBehavior
import dev.gitlive.firebase.firestore.Timestamp
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.Serializable
import kotlin.time.Duration.Companion.hours

/**
 * Mesaj ve arkadaşlık işlemleri — sohbetler, reaksiyonlar, dürtmeler.
 */
class MessageRepository(
    private val backend: BackendApi,
) {
    /**
     * Shared Firestore handle that every collection reference below is built from;
     * messagesCollection is internal rather than private, so other code in the same module can
     * query it directly.
     */
    private val firestore = Firebase.firestore

    // ── Mesajlar ───────────────────────────────────────────────────────────

    internal val messagesCollection = firestore.collection("messages")

    /**
     * removeFriend expects one document per direction here, keyed as "<userId>_<friendId>", and
     * both read queries filter on userId plus status ACCEPTED.
     */
    private val friendsCollection = firestore.collection("friends")

    /**
     * Requests are read here from both sides, outgoing by the userId field and incoming by the
     * friendId field, and rejecting deletes them; creating one goes through the backend in
     * sendFriendRequest, not through this collection.
     */
    private val friendRequestsCollection = firestore.collection("friend_requests")

    /**
     * A fresh document reference is taken first so its generated id can be copied into the message
     * before writing, keeping the stored id field equal to the document id; any exception becomes
     * false.
     */
    suspend fun sendMessage(message: Message): Boolean {
        return try {
            val ref = messagesCollection.document
            val newMessage = message.copy(id = ref.id)
            ref.set(newMessage)
            true
        } catch (e: Exception) {
            false
        }
    }

    // Mesajı yazmadan yeni bir belge id'si üretir.
    fun newMessageId(): String = messagesCollection.document.id

    /**
     * Pairs with newMessageId so a caller can know the id before the write; set replaces whatever
     * document already has that id.
     */
    suspend fun sendMessageWithId(id: String, message: Message): Boolean {
        return try {
            val ref = messagesCollection.document(id)
            val newMessage = message.copy(id = id)
            ref.set(newMessage)
            true
        } catch (e: Exception) {
            false
        }
    }

    // Arkadaştan gelen ve henüz okunmamış mesajların id'leri.
    suspend fun getUnreadMessageIds(currentUserId: String, friendId: String): List<String> {
        // All three equality filters must match; any failure returns an empty list, which callers
        // cannot tell apart from having no unread messages.
        return try {
            val snapshot = messagesCollection.where {
                all(
                    "receiverId" equalTo currentUserId,
                    "senderId" equalTo friendId,
                    "isRead" equalTo false,
                )
            }.get()
            snapshot.documents.map { it.id }
        } catch (_: Exception) {
            emptyList()
        }
    }

    /**
     * The early return skips committing an empty batch; all updates go out in one commit, and
     * errors are swallowed, so callers get no signal on failure.
     */
    suspend fun markAllMessagesRead(messageIds: List<String>) {
        if (messageIds.isEmpty()) return
        try {
            val batch = firestore.batch()
            messageIds.forEach { id ->
                batch.updateField(messagesCollection.document(id), "isRead" to true)
            }
            batch.commit()
        } catch (_: Exception) {
        }
    }

    /**
     * Each emitted document is mapped with its Firestore id copied into the message, and the raw
     * per-document flow is handed to ConversationMapFlow together with both user ids.
     */
    fun getConversation(userId1: String, userId2: String): Flow<List<Message>> =
        ConversationMapFlow(
            messagesCollection.where {
                // For userId1 = A and userId2 = B this matches A→B and B→A messages only, never
                // messages either user exchanged with someone else.
                or(
                    and("senderId" equalTo userId1, "receiverId" equalTo userId2),
                    and("senderId" equalTo userId2, "receiverId" equalTo userId1),
                )
            }
                .observeEach<Message> { doc, msg -> msg.copy(id = doc.id) },
            userId1,
            userId2,
        )

    /**
     * Kullanıcının gönderdiği ve aldığı mesajlardan sohbet listesini çıkarır — yön başına en yeni mesaj.
     */
    fun getUserConversations(userId: String): Flow<List<Message>> =
        UserConversationsFlow(
            messagesCollection
                .where { "senderId" inArray listOf(userId) }
                .observeEach<Message>(),
            this,
            userId,
        )

    // ── Emoji Tepkileri ────────────────────────────────────────────────────

    /**
     * Bir mesaja tepki bırak veya kaldır — `reactions.<userId>` alan yolu doğrudan güncellenir;
     * [emoji] null ise alan silinir.
     */
    suspend fun setReaction(messageId: String, userId: String, emoji: String?): Boolean {
        // The dotted path touches only this user's key inside the reactions map, so other users'
        // reactions stay intact; for userId "u1" and emoji null the key reactions.u1 is deleted
        // instead of set.
        return try {
            val ref = messagesCollection.document(messageId)
            ref.updateFields("reactions.$userId" to (emoji ?: FieldValue.delete))
            true
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Single-document form of markAllMessagesRead; failures are ignored the same way.
     */
    suspend fun markMessageAsRead(messageId: String) {
        try {
            messagesCollection.document(messageId)
                .updateFields("isRead" to true)
        } catch (_: Exception) { }
    }

    /**
     * Sohbet belgesi varsa son tarihini döndürür; yoksa 12 saatlik son tarihle oluşturur.
     */
    suspend fun getOrInitConversation(uid1: String, uid2: String): Timestamp? {
        // Any exception, including from get or set, makes the whole call return null, the same
        // value returned for an existing document without a deadline.
        return try {
            val conversationId = conversationKey(uid1, uid2)
            val docRef = firestore.collection("conversations").document(conversationId)
            val snapshot = docRef.get()
            if (snapshot.exists) {
                // ESTIMATE turns a still-pending server timestamp into a local estimate instead of
                // null; a field that cannot be read as a Timestamp falls back to null through
                // runCatching.
                if (snapshot.exists && snapshot.contains("deadline")) {
                    runCatching {
                        snapshot.get<Timestamp?>("deadline", ServerTimestampBehavior.ESTIMATE)
                    }.getOrNull()
                } else {
                    null
                }
            } else {
                // With nowMs = 1,000,000 the deadline becomes 1,000,000 + 43,200,000 = 44,200,000
                // ms.
                val nowMs = nowMillis()
                val deadline = timestampOf(nowMs + 12.hours.inWholeMilliseconds)
                // Storing the ids ordered with minOf and maxOf matches the order conversationKey
                // uses, so the fields line up with the document id; startedAt uses client time.
                docRef.set(
                    NewConversation(minOf(uid1, uid2), maxOf(uid1, uid2), Timestamp.now(), deadline),
                )
                // The locally computed deadline is returned without reading the document back.
                deadline
            }
        } catch (_: Exception) { null }
    }

    // İki kullanıcı için sıradan bağımsız sohbet anahtarı.
    private fun conversationKey(uid1: String, uid2: String) =
        if (uid1 < uid2) "${uid1}_$uid2" else "${uid2}_$uid1"

    /**
     * Live counterpart of the deadline read in getOrInitConversation; it emits null while the
     * document is missing and never creates it.
     */
    fun getConversationDeadlineFlow(uid1: String, uid2: String): Flow<Timestamp?> =
        firestore.collection("conversations").document(conversationKey(uid1, uid2))
            .observeSnapshots()
            .map { snapshot ->
                if (snapshot.exists && snapshot.contains("deadline")) {
                    runCatching {
                        snapshot.get<Timestamp?>("deadline", ServerTimestampBehavior.ESTIMATE)
                    }.getOrNull()
                } else {
                    null
                }
            }

    /**
     * Outgoing requests: the current user is the userId side and only PENDING ones are emitted.
     */
    fun getSentFriendRequests(userId: String): Flow<List<Friend>> =
        friendRequestsCollection.where {
            all(
                "userId" equalTo userId,
                "status" equalTo "PENDING",
            )
        }.observeEach<Friend>()

    /**
     * Rejection deletes the request document outright rather than changing its status.
     */
    suspend fun rejectFriendRequest(requestId: String): Boolean {
        return try {
            friendRequestsCollection.document(requestId).delete()
            true
        } catch (_: Exception) {
            false
        }
    }

    /**
     * One-shot counterpart of getFriends; a failing query yields an empty list, while single
     * undecodable documents are only dropped.
     */
    suspend fun getFriendsOnce(userId: String): List<Friend> =
        try {
            // Okunamayan kayıtlar loglanıp atlanır.
            friendsCollection.where {
                all(
                    "userId" equalTo userId,
                    "status" equalTo "ACCEPTED",
                )
            }.get().documents.mapNotNull { doc ->
                if (!doc.exists) return@mapNotNull null
                // ESTIMATE lets documents with pending server timestamps still decode.
                try { doc.data<Friend>(ServerTimestampBehavior.ESTIMATE) }
                catch (e: Exception) { logFirestore(doc.reference.path + " okunamadı", e); null }
            }
        } catch (_: Exception) {
            emptyList()
        }

    /**
     * Same filter as getFriendsOnce, but emits a new list on every change.
     */
    fun getFriends(userId: String): Flow<List<Friend>> =
        friendsCollection.where {
            all(
                "userId" equalTo userId,
                "status" equalTo "ACCEPTED",
            )
        }.observeEach<Friend>()

    /**
     * Incoming requests: the current user is the friendId side.
     */
    fun getFriendRequests(userId: String): Flow<List<Friend>> =
        friendRequestsCollection.where {
            all(
                "friendId" equalTo userId,
                "status" equalTo "PENDING",
            )
        }.observeEach<Friend>()

    /**
     * The two deletes run one after the other, so if the second throws, the first direction is
     * already gone and false is still returned.
     */
    suspend fun removeFriend(userId: String, friendId: String): Boolean {
        return try {
            friendsCollection.document("${userId}_$friendId").delete()
            friendsCollection.document("${friendId}_$userId").delete()
            true
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Mesajı yalnızca [userId] için gizler — kullanıcı `hiddenFor` dizisine eklenir.
     */
    suspend fun hideMessage(messageId: String, userId: String): Boolean {
        // arrayUnion adds userId only if it is absent, so repeated hides leave one entry, and the
        // message stays visible to anyone not listed.
        return try {
            firestore.collection("messages").document(messageId)
                .updateFields { "hiddenFor" to FieldValue.arrayUnion(userId) }
            true
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Altın transferini arka uçtan yapar, ardından sohbete bir transfer mesajı yazar ve bildirim yollar.
     */
    suspend fun sendGold(fromUserId: String, fromUsername: String, toUserId: String, amount: Int): Pair<Boolean, String> {
        // The backend transfer runs first; if backendCall throws, no message or notification is
        // sent. The boolean from sendMessage is not checked, so the result depends only on the
        // transfer and notification steps.
        return try {
            backendCall { backend.transfer(TransferRequest(toUserId, amount)) }
            val goldMessage = Message(
                senderId = fromUserId,
                receiverId = toUserId,
                content = "💰 $fromUsername sana $amount altın gönderdi!",
                timestamp = Timestamp.now(),
                type = MessageType.GOLD_TRANSFER,
            )
            sendMessage(goldMessage)
            // An exception here lands in the catch and reports failure even though the transfer
            // has already gone through.
            FcmNotificationHelper.notifyNewMessage(
                fromUsername, toUserId, "💰 $amount altın gönderdi!"
            )
            Pair(true, "$amount altın gönderildi")
        } catch (e: Exception) {
            // Falls back to a generic text when the exception carries no message.
            Pair(false, e.message ?: "Hata oluştu")
        }
    }

    // ── Arkadaş İsteği Sistemi ─────────────────────────────────────────────

    // Arkadaşlık isteği arka uç üzerinden gönderilir.
    suspend fun sendFriendRequest(
        fromUserId: String,
        fromUsername: String,
        toUserId: String,
        toUsername: String
    ): Pair<Boolean, String> {
        // On success the message text comes from the backend response, not from this class.
        return runCatching {
            backendCall { backend.sendFriendRequest(FriendRequestBody(toUserId)) }
        }.fold(
            onSuccess = { Pair(true, it.message) },
            onFailure = { Pair(false, it.message ?: "İstek gönderilemedi") }
        )
    }

    // ── Dürtme (12 saatte bir) ─────────────────────────────────────────────

    /**
     * Arkadaşı dürter. Son dürtmenin üzerinden 12 saat geçmediyse ve karşı taraf o zamandan beri
     * geri dürtmediyse kalan süreyi bildirir.
     */
    suspend fun pokeFriend(fromUserId: String, toUserId: String): Pair<Boolean, String> {
        // A poke is blocked only when my own previous poke is under 12 hours old and the other
        // user has not poked since; otherwise the poke document is written, then a chat message is
        // sent.
        return try {
            val pokes = firestore.collection("pokes")
            val myPokeRef = pokes.document("${fromUserId}_$toUserId")
            val theirPokeRef = pokes.document("${toUserId}_$fromUserId")
            // 12 × 60 × 60 × 1000 = 43,200,000 ms.
            val cooldownMs = 43200000L // 12 saat
            val mySnapshot = myPokeRef.get()
            if (mySnapshot.exists) {
                val myLast: Timestamp? =
                    if (mySnapshot.exists && mySnapshot.contains("lastPokeTime")) {
                        runCatching {
                            mySnapshot.get<Timestamp?>("lastPokeTime", ServerTimestampBehavior.ESTIMATE)
                        }.getOrNull()
                    } else {
                        null
                    }
                // A missing or unreadable lastPokeTime counts as 0, which makes elapsed huge and
                // skips the cooldown.
                val myLastMs = myLast?.millis ?: 0L
                val elapsedMs = nowMillis() - myLastMs
                // Example: a poke 10 hours ago gives elapsed 36,000,000 ms, below the cooldown, so
                // the other side's document is checked.
                if (elapsedMs < cooldownMs) {
                    val theirSnapshot = theirPokeRef.get()
                    val theirLast: Timestamp? =
                        if (theirSnapshot.exists && theirSnapshot.contains("lastPokeTime")) {
                            runCatching {
                                theirSnapshot.get<Timestamp?>("lastPokeTime", ServerTimestampBehavior.ESTIMATE)
                            }.getOrNull()
                        } else {
                            null
                        }
                    // Karşı taraf benden sonra dürttüyse beklemeden tekrar dürtülebilir.
                    if ((theirLast?.millis ?: 0L) < myLastMs) {
                        // From the 10-hour example: (43,200,000 − 36,000,000) / 60,000 = 120
                        // minutes, shown as "2 saat 0 dakika"; with 30 seconds left the division
                        // gives 0, raised to 1.
                        val remainingMinutes = ((cooldownMs - elapsedMs) / 60000L).coerceAtLeast(1L)
                        val remaining = if (remainingMinutes >= 60L) {
                            "${remainingMinutes / 60L} saat ${remainingMinutes % 60L}"
                        } else {
                            "$remainingMinutes"
                        } + " dakika"
                        return Pair(false, "Tekrar dürtmek için $remaining beklemelisin ⏳")
                    }
                }
            }
            // The write can be rejected even after the local check passes; only PERMISSION_DENIED
            // is turned into a message, and other codes are rethrown to the outer catch.
            try {
                // Poke's default lastPokeTime is a server timestamp, so the stored time comes from
                // the server, not the device.
                myPokeRef.set(Poke(fromUserId, toUserId))
            } catch (e: FirebaseFirestoreException) {
                if (e.code != FirebaseFirestoreException.Code.PERMISSION_DENIED) throw e
                return Pair(false, "Bu kişiyi şimdilik dürtemezsin, o seni dürtene ya da 12 saat dolana kadar bekle ⏳")
            }
            val pokeMessage = Message(
                senderId = fromUserId,
                receiverId = toUserId,
                content = "👉 Dürtme!",
                timestamp = Timestamp.now(),
                type = MessageType.TEXT,
            )
            // The poke document is already written at this point, so a failed message still starts
            // a new cooldown.
            if (sendMessage(pokeMessage)) {
                Pair(true, "Dürtme gönderildi 👉")
            } else {
                Pair(false, "Gönderme başarısız")
            }
        } catch (e: Exception) {
            Pair(false, "Hata: ${e.message}")
        }
    }

    /**
     * Document shape written by getOrInitConversation when a conversation is first created.
     */
    @Serializable
    private data class NewConversation(
        val uid1: String,
        val uid2: String,
        val startedAt: Timestamp,
        val deadline: Timestamp,
    )

    /**
     * lastPokeTime defaults to a server timestamp placeholder, which pokeFriend later reads back
     * with ESTIMATE.
     */
    @Serializable
    private data class Poke(
        val fromUserId: String,
        val toUserId: String,
        val lastPokeTime: BaseTimestamp = Timestamp.ServerTimestamp,
    )
}
