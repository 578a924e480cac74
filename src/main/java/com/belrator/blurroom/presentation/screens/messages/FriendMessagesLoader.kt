/*
 * Builds the messages screen's chat preview list and writes it, with loading and empty flags, into
 * the given view model's state flows. Each accepted, non-hidden friend gets a child coroutine that
 * loads the friend's user record, then combines conversation, deadline and online-status flows
 * into a ChatPreview. The children share one preview map and one set of expected ids, and a local
 * publish function holds the sorted list back until every expected friend has a preview.
 */
package com.belrator.blurroom.presentation.screens.messages

import com.belrator.blurroom.data.model.Friend
import com.belrator.blurroom.data.model.FriendStatus
import com.belrator.blurroom.shared.firebase.millis

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

/**
 * `MessagesViewModel`ın `loadFriendMessages` gövdesinin çıkarılmış hali.
 * Her kabul edilmiş ve gizlenmemiş arkadaş için ayrı bir coroutine açar ve
 * `ChatPreview`'ı `chatPreviewMap[friendId]`'ye yazar; beklenen tüm
 * sohbetler gelene kadar liste yayınlanmaz.
 */
internal object FriendMessagesLoader {
    suspend fun load(
        model: MessagesViewModel,
        hiddenConversations: List<String>,
        friends: List<Friend>
    ) {
        // Only ACCEPTED friends whose id is not in hiddenConversations are shown.
        val accepted = friends.filter { it.status == FriendStatus.ACCEPTED }
        val visibleFriends = accepted.filter { it.friendId !in hiddenConversations }

        // With no visible friends nothing is launched: the empty flag is set, the list is cleared
        // and loading ends right away.
        if (visibleFriends.isEmpty()) {
            model._hasNoFriends.value = true
            model._friendMessages.value = emptyList()
            model._isLoading.value = false
            return
        }

        model._hasNoFriends.value = false

        // Görünür olmayan arkadaşların süre kayıtları atılır.
        model.deadlineMap.keys.retainAll(visibleFriends.map { it.friendId }.toSet())
        val expected = visibleFriends.map { it.friendId }.toMutableSet()
        val chatPreviewMap = mutableMapOf<String, ChatPreview>()
        // İlk tam yayından sonra her güncelleme doğrudan yayınlanır.
        var hasInitialSnapshot = false

        fun publishWhenAllLoaded() {
            // Until the first publish, every expected id needs a preview: with three visible
            // friends and two previews the call returns, and the third preview publishes all
            // three, newest timestamp first. Later calls always publish.
            if (!hasInitialSnapshot && !chatPreviewMap.keys.containsAll(expected)) return
            hasInitialSnapshot = true
            model._friendMessages.value = chatPreviewMap.values.sortedByDescending { it.timestamp.millis }
            model._isLoading.value = false
        }

        // coroutineScope suspends until every launched child ends, so load returns only after all
        // conversation flows complete.
        coroutineScope {
            launch {
                publishWhenAllLoaded()
            }
            visibleFriends.forEach { friend ->
                launch {
                    // A lookup that throws is caught and turned into null, so it is handled like a
                    // missing user.
                    val friendUser = runCatching { model.userRepository.getUserById(friend.friendId) }.getOrNull()
                    if (friendUser == null) {
                        // Arkadaşın User doc'u yoksa yalnız bu kişi
                        // beklenenlerden çıkarılır.
                        expected.remove(friend.friendId)
                        publishWhenAllLoaded()
                        return@launch
                    }
                    // Seeds the fetched isOnline so combine is not held up, uses it again when the
                    // user flow emits null, and passes on only changes.
                    val isOnline = model.userRepository.getUserFlow(friend.friendId)
                        .map { it?.isOnline ?: friendUser.isOnline }
                        .onStart { emit(friendUser.isOnline) }
                        // Çevrimiçi akışındaki hata bu arkadaşın zincirini çökertmesin.
                        .catch { }
                        .distinctUntilChanged()

                    // combine waits until all three sources have emitted, then emits on any change
                    // with the latest values of the others.
                    combine(
                        model.messageRepository.getConversation(model.currentUserId, friend.friendId),
                        model.messageRepository.getConversationDeadlineFlow(model.currentUserId, friend.friendId),
                        isOnline
                    ) { lastMsg, deadline, online -> Triple(lastMsg, deadline, online) }
                        .collect { (lastMsg, deadline, online) ->
                            val preview = ChatPreview(
                                userId = friend.friendId,
                                fullName = friendUser.fullName,
                                username = friendUser.username,
                                avatarId = friendUser.avatarId,
                                photoUrl = friendUser.photoURL,
                                lastMessage = lastMsg?.text ?: "",
                                lastMessageLink = lastMsg?.messageLink,
                                timestamp = lastMsg?.timestamp ?: friend.whenAdded.formatRelative(),
                                isOnline = online,
                                isSos = friendUser.isSOSSender(),
                                isAdmin = friendUser.isAdmin,
                                unreadCount = lastMsg?.unreadCountFor(model.currentUserId) ?: 0,
                                conversationDeadline = deadline
                            )
                            chatPreviewMap[friend.friendId] = preview
                            // UI yalnız tam (ilk) snapshot'tan sonra liste görür.
                            publishWhenAllLoaded()
                        }
                }
            }
        }
    }
}
