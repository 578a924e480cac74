package com.belrator.blurroom.presentation.screens.messages

import com.belrator.blurroom.data.model.Friend
import com.belrator.blurroom.data.model.Message
import com.belrator.blurroom.data.model.User
import com.belrator.blurroom.shared.firebase.millis
import com.belrator.blurroom.shared.format.nowMillis

import dev.gitlive.firebase.firestore.Timestamp

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.flow.FlowCollector

/** Internal lambda class for loadFriendMessages. */
internal class ChatPreviewCollector(
    private val model: MessagesViewModel,
    private val friend: Friend,
    private val friendUser: User,
    private val chatPreviewMap: MutableMap<String, ChatPreview>,
    private val ready: Ref.BooleanRef,
    private val expected: MutableSet<String>
) : FlowCollector<Triple<List<Message>, Timestamp?, Boolean>> {
    override suspend fun emit(value: Triple<List<Message>, Timestamp?, Boolean>) {
        val (messages, disappearAfter, isOnline) = value
        // msLeft is -1 when there is no deadline, else clamped at 0; a deadline 3000 ms past gives
        // 0.
        val msLeft = if (disappearAfter != null) (disappearAfter.millis - nowMillis()).coerceAtLeast(0L) else -1L
        // Persist the deadline whenever one is seen, even if the user never opens this chat.
        if (disappearAfter != null) model.deadlineMap[friend.friendId] = disappearAfter.millis
        // Latest by timestamp, not by list order.
        val latest = messages.maxByOrNull { it.timestamp.millis }
        // latest is never null when messages is non-empty; the check enables smart casting.
        val preview = if (messages.isNotEmpty() && latest != null) {
            ChatPreview(
                userId          = friend.friendId,
                username        = friendUser.username,
                lastMessage     = when {
                    // Expiry takes precedence over deletion and content.
                    msLeft == 0L        -> "Süre doldu 🔒"     // expired
                    latest.deletedForEveryone -> "Bu mesaj silindi"
                    else                -> latest.content
                },
                timestamp       = latest.timestamp,
                timeRemaining   = if (msLeft >= 0) msLeft else 0L,
                unreadCount     = if (friend.friendId in model.visitedConversations) 0
                                  else messages.count { !it.isRead && it.receiverId == model.currentUserId },
                isOnline        = isOnline,
                avatarColor     = model.generateAvatarColor(friendUser.username)
            )
        } else {
            // With no messages, the placeholder is stamped with the current time and has no unread
            // count.
            ChatPreview(
                userId         = friend.friendId,
                username       = friendUser.username,
                lastMessage    = "Mesaj göndermek için tıkla",
                timestamp      = Timestamp.now(),
                timeRemaining  = 0L,
                unreadCount    = 0,
                isOnline       = isOnline,
                avatarColor    = model.generateAvatarColor(friendUser.username)
            )
        }
        // Replaces this friend's earlier preview, so only the newest emission per friend is kept.
        chatPreviewMap[friend.friendId] = preview
        publishPreviews(ready, chatPreviewMap, expected, model)
    }
}
