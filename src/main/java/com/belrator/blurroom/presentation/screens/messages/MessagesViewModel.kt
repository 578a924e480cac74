/*
 * Builds the chat list for the signed-in user and exposes it, with loading, refresh, empty,
 * premium and gold-balance flags, as `StateFlow`s. `loadFriendMessages` turns the user's
 * conversations into a distinct list of unhidden peers. For each peer, `loadPreviews` combines the
 * messages, the deadline and the online status into a preview. Previews gather in a shared map,
 * and `publishPreviews` holds the first emission until every expected peer is in or a delayed
 * publisher fires, then publishes every update sorted newest first. Hiding a chat, marking one
 * read and extending its timer go through the repositories. A busy guard stops duplicate timer
 * extensions.
 */
package com.belrator.blurroom.presentation.screens.messages

import androidx.compose.ui.graphics.Color
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belrator.blurroom.data.model.Friend
import com.belrator.blurroom.data.model.FriendStatus
import com.belrator.blurroom.data.remote.newRequestId
import com.belrator.blurroom.data.repository.MessageRepository
import com.belrator.blurroom.data.repository.UserRepository
import com.belrator.blurroom.shared.firebase.millis
import com.belrator.blurroom.shared.social.SocialRepository
import com.belrator.blurroom.utils.InFlightActions
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.auth.auth
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * Sohbet listesi: kullanıcının mesajlaştığı kişiler (gizlenenler hariç), son mesaj, süre ve
 * okunmamış sayısı; ayrıca altın bakiyesi, gizleme, okundu işaretleme ve süre uzatma.
 */
class MessagesViewModel(
    internal val messageRepository: MessageRepository,
    internal val userRepository: UserRepository,
    private val social: SocialRepository,
) : ViewModel() {

    /**
     * Read once at construction. When no user is signed in it is empty, and `init` then skips all
     * loading.
     */
    val currentUserId = Firebase.auth.currentUser?.uid ?: ""
    val myUserId: String get() = currentUserId

    internal val _friendMessages = MutableStateFlow<List<ChatPreview>>(emptyList())
    val friendMessages: StateFlow<List<ChatPreview>> = _friendMessages.asStateFlow()

    internal val _isLoading = MutableStateFlow(true)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    internal val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing.asStateFlow()

    internal val _hasNoFriends = MutableStateFlow(false)
    val hasNoFriends: StateFlow<Boolean> = _hasNoFriends.asStateFlow()

    internal val _userGoldBalance = MutableStateFlow(0)
    val userGoldBalance: StateFlow<Int> = _userGoldBalance.asStateFlow()

    private val _isPremium = MutableStateFlow(false)
    val isPremium: StateFlow<Boolean> = _isPremium.asStateFlow()

    /**
     * Tracks action keys that are running. `busyActions` exposes them so the UI can disable
     * buttons.
     */
    internal val inFlight = InFlightActions()
    val busyActions: StateFlow<Set<String>> = inFlight.busy

    /** Sohbet başına bilinen son tarih (epoch ms). */
    internal val deadlineMap = mutableMapOf<String, Long>()

    /** Bu oturumda açılan sohbetler; okunmamış sayıları 0 gösterilir. */
    internal val visitedConversations = mutableSetOf<String>()

    /**
     * Holds the single preview pipeline, so a new load replaces the old one instead of running
     * beside it.
     */
    private var friendMessagesJob: Job? = null

    init {
        if (currentUserId.isNotEmpty()) {
            loadUserData()
            // Gizlenen sohbetler değişince liste yeniden kurulur.
            viewModelScope.launch {
                // This collection never completes on its own, so it runs until `viewModelScope` is
                // cancelled.
                userRepository.observeHiddenConversations(currentUserId).collect(FriendListCollector(this@MessagesViewModel))
            }
        } else {
            _isLoading.value = false
        }
    }

    private fun loadUserData() {
        viewModelScope.launch {
            // Premium follows the user document only when one exists. A null emission leaves the
            // last value in place.
            userRepository.getUserFlow(currentUserId)
                .onEach { user -> if (user != null) _isPremium.value = user.isPremium }
                .collect(UserGoldBalanceCollector(this@MessagesViewModel))
        }
    }

    /** Mesaj gönderilen kişilerden gizlenmemiş olanların önizlemelerini yükler. */
    fun loadFriendMessages() {
        // Cancelling first ensures that repeated refreshes never leave two pipelines writing to
        // the same flows.
        friendMessagesJob?.cancel()
        friendMessagesJob = viewModelScope.launch {
            // The hidden set is a snapshot taken once per load. Later hides are not seen by this
            // pipeline.
            val hidden = userRepository.observeHiddenConversations(currentUserId).first()
            // Each message maps to the other party. For example, messages A→me, me→A and B→me give
            // peers [A, B] after blanks and hidden ids are removed and duplicates dropped.
            messageRepository.getUserConversations(currentUserId)
                .map { messages ->
                    messages.map { if (it.senderId == currentUserId) it.receiverId else it.senderId }
                        .filter { it.isNotBlank() && it !in hidden }
                        .distinct()
                }
                .distinctUntilChanged()
                .collectLatest { peers -> loadPreviews(peers) }
        }
    }

    private suspend fun loadPreviews(peers: List<String>) {
        // With no peers, every flag is settled here, because `publishPreviews` is never reached on
        // this path.
        if (peers.isEmpty()) {
            _hasNoFriends.value = true
            _friendMessages.value = emptyList()
            _isLoading.value = false
            _isRefreshing.value = false
            return
        }
        _hasNoFriends.value = false
        // Deadlines of peers that left the list are dropped, so the map only covers current
        // conversations.
        deadlineMap.keys.retainAll(peers.toSet())
        val expected = peers.toMutableSet()
        val chatPreviewMap = mutableMapOf<String, ChatPreview>()
        // `ready`, the map and `expected` are shared by the delayed publisher and every peer
        // collector. `coroutineScope` waits for all of them, so this function only returns when
        // they end or are cancelled.
        val ready = Ref.BooleanRef()
        coroutineScope {
            // Bir kişi geç kalırsa liste yine de 2,5 sn sonra yayınlanır.
            launch { DelayedPublish(ready, chatPreviewMap, expected, this@MessagesViewModel).run() }
            peers.forEach { peer ->
                launch {
                    // A failed or missing user lookup counts as no user. The peer is then removed
                    // from `expected`, so the first publish no longer waits for it.
                    val friendUser = runCatching { userRepository.getUserById(peer) }.getOrNull()
                    if (friendUser == null) {
                        expected.remove(peer)
                        publishPreviews(ready, chatPreviewMap, expected, this@MessagesViewModel)
                        return@launch
                    }
                    // Each preview is built as an accepted friend, whatever the real friendship
                    // state.
                    val friend = Friend(userId = currentUserId, friendId = peer, status = FriendStatus.ACCEPTED)
                    combine(
                        messageRepository.getConversation(currentUserId, peer),
                        messageRepository.getConversationDeadlineFlow(currentUserId, peer),
                        OnlineStatusFlow(userRepository.getUserFlow(peer), friendUser).distinctUntilChanged(),
                        ChatStateCombiner()::invoke
                    ).collect(ChatPreviewCollector(this@MessagesViewModel, friend, friendUser, chatPreviewMap, ready, expected))
                }
            }
        }
    }

    /**
     * While a refresh is running, further calls are ignored. The flag is cleared by
     * `publishPreviews` or by the empty-list branch.
     */
    fun refresh() {
        if (_isRefreshing.value) return
        _isRefreshing.value = true
        loadFriendMessages()
    }

    /** Sohbeti yalnız kendi listesinden gizler. */
    fun deleteConversation(peerUid: String) {
        viewModelScope.launch { userRepository.hideConversation(currentUserId, peerUid) }
    }

    /** Karşı taraftan gelen okunmamış mesajları okundu işaretler. */
    fun markConversationRead(peerUid: String) {
        // The preview is zeroed locally before the server call. `visitedConversations` records the
        // peer for the rest of the session.
        visitedConversations.add(peerUid)
        _friendMessages.value = _friendMessages.value.map { if (it.userId == peerUid) it.copy(unreadCount = 0) else it }
        viewModelScope.launch {
            messageRepository.markAllMessagesRead(messageRepository.getUnreadMessageIds(currentUserId, peerUid))
        }
    }

    /** Sohbet süresini 6 saat uzatır (1 altın). */
    fun extendMessageTimer(peerUid: String, callback: (Boolean, String?) -> Unit) {
        // If an extension is already running, the call returns at once and `callback` is never
        // invoked.
        if (!inFlight.tryStart("extend_message_timer")) return
        viewModelScope.launch {
            InFlightGuard(this@MessagesViewModel, "extend_message_timer") {
                social.extendChat(peerUid, newRequestId())
                    .onSuccess {
                        _userGoldBalance.value = it.goldBalance
                        callback(true, "Süre 6 saat uzatıldı! ⏰")
                    }
                    .onFailure { callback(false, it.message) }
            }.run()
        }
    }

    /**
     * For example, 3,723,000 ms gives 1 hour and (3,723,000 / 60,000) % 60 = 2 minutes, which is
     * shown as "1s 2dk". Under one minute but above zero shows the almost-done text, and zero or
     * less shows expired.
     */
    fun formatTimeRemaining(millis: Long): String {
        if (millis <= 0) return "Süre doldu"
        val hours = millis / (1000 * 60 * 60)
        val minutes = (millis / (1000 * 60)) % 60
        return when {
            hours > 0 -> "${hours}s ${minutes}dk"
            minutes > 0 -> "$minutes dakika"
            else -> "Az kaldı"
        }
    }

    fun generateAvatarColor(username: String): Color {
        val colors = listOf(
            Color(0xFF4CAF50), Color(0xFFE91E63), Color(0xFF9C27B0),
            Color(0xFF2196F3), Color(0xFFFFC107), Color(0xFF00BCD4),
            Color(0xFFFF5722), Color(0xFF795548), Color(0xFF607D8B)
        )
        // The remainder of `hashCode` by 9 can be negative, so `abs` maps it into 0..8; for
        // example, a remainder of -7 picks index 7. The same username always gets the same color,
        // and an empty name gets the first color.
        return if (username.isNotEmpty()) colors[abs(username.hashCode() % colors.size)] else colors[0]
    }
}

/**
 * Önizlemeleri yayınlar: ilk yayından önce ([ready] false) beklenen herkes yüklenmiş olmalı;
 * sonra her güncelleme en yeni mesaj üstte olacak şekilde doğrudan yayınlanır.
 */
internal fun publishPreviews(
    ready: Ref.BooleanRef,
    chatPreviewMap: MutableMap<String, ChatPreview>,
    expected: MutableSet<String>,
    model: MessagesViewModel
) {
    // Before the first publish, the call returns unless every expected peer has a preview. An
    // empty `expected` set passes at once. After `ready` is set, every call publishes.
    if (!ready.element && !chatPreviewMap.keys.containsAll(expected)) return
    ready.element = true
    model._friendMessages.value = chatPreviewMap.values.sortedByDescending { it.timestamp.millis }
    model._isLoading.value = false
    model._isRefreshing.value = false
}
