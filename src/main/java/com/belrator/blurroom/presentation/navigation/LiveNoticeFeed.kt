/*
 * Listens to two Firestore streams for the given user and turns newly added documents into
 * InAppNotice entries posted to InAppNotices. One stream reads every "messages" collection for
 * messages sent to the user, and the other reads notifications addressed to the user. Both
 * collectors run as sibling coroutines inside one LaunchedEffect keyed on userId, so a change of
 * user cancels and restarts them together. Each stream discards its first snapshot, then filters
 * the added documents by a start-time cutoff and its own rules before posting.
 */
package com.belrator.blurroom.presentation.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import com.belrator.blurroom.data.model.AppNotification
import com.belrator.blurroom.data.model.Message
import com.belrator.blurroom.data.model.MessageType
import com.belrator.blurroom.data.repository.UserRepository
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.i18n.Lx
import com.belrator.blurroom.shared.firebase.logFirestore
import com.belrator.blurroom.shared.firebase.millis
import com.belrator.blurroom.shared.format.nowMillis
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.ChangeType
import dev.gitlive.firebase.firestore.ServerTimestampBehavior
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import org.koin.compose.koinInject

/**
 * Bildirimleri ve gelen mesajları Firestore'dan canlı dinleyip uygulama içi
 * bildirim kuyruğuna atar. Silinmiş, kullanıcıdan gizlenmiş ya da o an açık
 * olan sohbetten gelen mesajlar atlanır.
 */
@Composable
fun LiveNoticeFeed(userId: String, openChatWith: () -> String?) {
    val users: UserRepository = koinInject()
    // The long-lived collector reads this state, so it always calls the latest openChatWith lambda
    // without restarting the effect when the caller passes a new one.
    val currentChat by rememberUpdatedState(openChatWith)

    // Because this is keyed on userId, switching users runs onDispose (false) and then the new
    // effect (true).
    DisposableEffect(userId) {
        InAppNotices.feedActive = true
        onDispose { InAppNotices.feedActive = false }
    }

    LaunchedEffect(userId) {
        // Açılıştan önceki eski kayıtlar baştan yayımlanmasın (küçük saat payı).
        val since = nowMillis() - CLOCK_SLACK_MS

        // This is a local function, so it shares the since cutoff computed once per effect run
        // with collectNotices.
        suspend fun collectMessages() {
            // The first-snapshot flag is per collector and resets only when the effect restarts.
            var first = true
            // catch logs the failure and emits nothing, so the flow completes and this listener
            // stays stopped until userId changes.
            Firebase.firestore.collectionGroup("messages")
                .where { "receiverId" equalTo userId }
                .snapshots()
                .catch { logFirestore(L("Gelen mesajlar dinlenemedi"), it) }
                .collect messageLoop@{
                    // İlk anlık görüntü mevcut kayıtları içerir; atlanır.
                    if (first) { first = false; return@messageLoop }
                    for (change in it.documentChanges) {
                        if (change.type != ChangeType.ADDED) continue
                        val doc = change.document
                        // A missing document skips the change, and a decode failure is logged and
                        // becomes null, which the elvis turns into a skip, so one bad document
                        // never stops the loop.
                        val message = if (!doc.exists) continue else try {
                            doc.data(Message.serializer(), ServerTimestampBehavior.ESTIMATE)
                        } catch (e: Exception) {
                            logFirestore(L("{0} okunamadı", doc.reference.path), e)
                            null
                        } ?: continue
                        // With ESTIMATE, a pending server timestamp gets a local estimate instead
                        // of staying empty. For example, if the feed starts at 10:00:00, since is
                        // 09:58:00, so a message stamped 09:59 is shown and one stamped 09:57 is
                        // skipped.
                        if (message.timestamp.millis < since) continue
                        if (message.deletedForEveryone) continue
                        if (userId in message.hiddenFor) continue
                        // Kullanıcının zaten baktığı sohbeti tekrar bildirme.
                        if (message.senderId == currentChat()) continue

                        // The lookup suspends inside collect, so changes are handled one after
                        // another. A null user or a blank username falls back to the generic name.
                        val sender = users.getUserByIdSuspend(message.senderId)
                        val senderName = sender?.username.orEmpty().ifBlank { L("Bir arkadaşın") }
                        InAppNotices.post(
                            InAppNotice(
                                "message",
                                senderName,
                                preview(message),
                                message.senderId,
                                senderName
                            )
                        )
                    }
                }
        }

        suspend fun collectNotices() {
            var first = true
            Firebase.firestore.collection("notifications")
                .where { "toUserId" equalTo userId }
                .snapshots()
                .catch { logFirestore(L("Bildirimler dinlenemedi"), it) }
                .collect noticeLoop@{
                    // İlk anlık görüntü mevcut kayıtları içerir; atlanır.
                    if (first) { first = false; return@noticeLoop }
                    for (change in it.documentChanges) {
                        if (change.type != ChangeType.ADDED) continue
                        val doc = change.document
                        // This follows the same skip-on-missing or skip-on-undecodable pattern as
                        // the message loop.
                        val n = if (!doc.exists) continue else try {
                            doc.data(AppNotification.serializer(), ServerTimestampBehavior.ESTIMATE)
                        } catch (e: Exception) {
                            logFirestore(L("{0} okunamadı", doc.reference.path), e)
                            null
                        } ?: continue
                        // Only the four types in NOTIFICATION_TYPES get through, and titleOf gives
                        // each of them a specific title.
                        if (n.type !in NOTIFICATION_TYPES) continue
                        if (n.read) continue
                        if (n.timestamp.millis < since) continue
                        InAppNotices.post(
                            InAppNotice(
                                n.type,
                                titleOf(n),
                                Lx(n.message),
                                n.fromUserId,
                                n.fromUsername,
                                n.roomId
                            )
                        )
                    }
                }
        }

        // These are children of the effect's coroutine, so they run concurrently and are cancelled
        // together.
        launch { collectMessages() }
        launch { collectNotices() }
    }
}

/**
 * 2 × 60 × 1000 = 120000 ms, which is two minutes.
 */
private const val CLOCK_SLACK_MS = 2 * 60 * 1000L

private val NOTIFICATION_TYPES = setOf<String>(
    "poke",
    "friend_request",
    "friend_accepted",
    "room_invite"
)

private fun titleOf(n: AppNotification): String {
    return when (n.type) {
        "poke" -> L("Sohbet daveti")
        "friend_request" -> L("Arkadaşlık isteği")
        "friend_accepted" -> L("Yeni arkadaş")
        "room_invite" -> L("Oda daveti")
        else -> "BlurRoom"
    }
}

/**
 * The when has no else branch, so a new MessageType value must be given a branch here. Blank text
 * falls back to a generic label.
 */
private fun preview(m: Message): String {
    return when (m.messageType) {
        MessageType.PHOTO -> if (m.viewOnce) L("📷 Tek seferlik fotoğraf") else L("📷 Fotoğraf")
        MessageType.VOICE -> L("🎤 Sesli mesaj")
        MessageType.GOLD_TRANSFER -> L("🪙 Altın gönderdi")
        MessageType.VOICE_CALL -> L("📞 Arama")
        MessageType.TEXT -> m.content.ifBlank { L("Yeni mesaj") }
    }
}
