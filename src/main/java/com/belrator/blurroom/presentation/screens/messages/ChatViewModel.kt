/*
 * Drives a one-to-one chat screen and exposes its state as StateFlows: the message list, the
 * friend's profile, the time left before the conversation deadline, a block reason, the GIF
 * picker, media send and recording status, and one-line notices. The screen must call
 * loadChat(friendId) first. It sets the friend and starts listeners for messages, the profile and
 * the deadline, plus a one-minute tick, and each listener cancels its earlier job. Every send path
 * checks the deadline and block gates, adds any pending reply through withReply, and writes
 * through MessageRepository. On success it creates or unhides the conversation and pushes a
 * notification. Actions that must not run twice go through launchGuarded under an action key, and
 * their results come back through callbacks or the notice flow.
 */
package com.belrator.blurroom.presentation.screens.messages

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belrator.blurroom.data.model.MESSAGE_REACTIONS
import com.belrator.blurroom.data.model.Message
import com.belrator.blurroom.data.model.MessageType
import com.belrator.blurroom.data.model.User
import com.belrator.blurroom.data.model.previewText
import com.belrator.blurroom.data.remote.newRequestId
import com.belrator.blurroom.data.repository.AdminRepository
import com.belrator.blurroom.data.repository.MessageRepository
import com.belrator.blurroom.data.repository.UserRepository
import com.belrator.blurroom.data.service.ChatMediaService
import com.belrator.blurroom.data.service.PickedPhoto
import com.belrator.blurroom.shared.chat.ChatMediaRepository
import com.belrator.blurroom.shared.chat.GifItem
import com.belrator.blurroom.shared.chat.OpenedPhoto
import com.belrator.blurroom.shared.format.TrDateStyle
import com.belrator.blurroom.shared.format.formatTr
import com.belrator.blurroom.shared.format.nowMillis
import com.belrator.blurroom.shared.moderation.ModerationRepository
import com.belrator.blurroom.shared.moderation.ReportReason
import com.belrator.blurroom.shared.social.SocialRepository
import com.belrator.blurroom.utils.FcmNotificationHelper
import com.belrator.blurroom.utils.InFlightActions
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.auth.auth
import dev.gitlive.firebase.firestore.Timestamp
import kotlin.math.abs
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.launch

/**
 * Wait applied in searchGifs before a request. Typing again within this window cancels the waiting
 * job, so only the last query is sent.
 */
private const val GIF_DEBOUNCE_MS = 400L

/**
 * Soft cap checked before a page is requested. One page can still push the list past it: 230 items
 * plus a 30-item page gives 260.
 */
private const val GIF_MAX_ITEMS = 240

/**
 * Maximum number of characters of the quoted message's preview stored in replyText.
 */
private const val REPLY_TEXT_MAX = 120

class ChatViewModel(
    private val messageRepository: MessageRepository,
    private val userRepository: UserRepository,
    private val adminRepository: AdminRepository,
    private val moderation: ModerationRepository,
    private val social: SocialRepository,
    val media: ChatMediaService,
    private val chatMedia: ChatMediaRepository
) : ViewModel() {

    /**
     * Null means sending is allowed; otherwise it holds the text to show. canSendNow and
     * sendMessage both refuse to send while it is non-null.
     */
    private val _chatBlock = MutableStateFlow<String?>(null)
    val chatBlock: StateFlow<String?> = _chatBlock.asStateFlow()
    /**
     * Feeds the chat-block combine. Its initial "" lets combine emit at once, before loadChat sets
     * a real friend.
     */
    private val friendIdFlow = MutableStateFlow("")

    init {
        // Sohbet engeli: kullanıcı, yaptırımlar veya arkadaş değişince yeniden hesaplanır.
        val me = Firebase.auth.currentUser?.uid ?: ""
        // With no signed-in user no listener starts, so chatBlock stays null.
        if (me.isNotBlank()) {
            // Kotlin runs initializers and init blocks in source order, so this block may only use
            // _chatBlock and friendIdFlow, which are declared above it.
            viewModelScope.launch {
                // The three flows serve only as triggers. Their values are dropped, and mapLatest
                // cancels an unfinished lookup when a newer trigger arrives.
                combine(
                    userRepository.getUserFlow(me),
                    adminRepository.observeSanctions(me),
                    friendIdFlow
                ) { _, _, _ -> }.mapLatest {
                    // Sanctions are read again with a one-shot call instead of using the observed
                    // value, and a failed read gives null, which counts as not banned.
                    val sanc = adminRepository.getSanctions(me).getOrNull()
                    // Reads the current friend id from the flow instead of using the combined
                    // value.
                    val fid = friendIdFlow.value
                    // Fetched again on every trigger so that a new blockedUsers list is seen.
                    val friend = if (fid.isBlank()) null else userRepository.getUserByIdSuspend(fid)
                    when {
                        // The ban is checked first, so it shows even before a friend is loaded.
                        // With no chatBanUntil the text ends in "—".
                        sanc?.isChatBanned == true ->
                            "Sohbet yasağın var · bitiş: ${sanc.chatBanUntil?.let { formatTr(it, TrDateStyle.DayMonthTime) } ?: "—"}"
                        // With no friend set, only a ban can block the chat.
                        fid.isBlank() -> null
                        // Blocked when the friend's blockedUsers list holds this user's id; a
                        // friend that fails to load counts as not blocking.
                        friend?.blockedUsers?.contains(me) == true -> "Bu sohbet engellendi"
                        else -> null
                    }
                }.collect { _chatBlock.value = it }
            }
        }
    }

    /**
     * Tracks the action keys in progress, for launchGuarded.
     */
    private val inFlight = InFlightActions()
    /**
     * Set of action keys running now, so the UI can disable matching buttons.
     */
    val busyActions: StateFlow<Set<String>> = inFlight.busy

    /** Çift tıklama/çift snapshot koruması: aktif aksiyon varken yenisi başlamaz. */
    private fun launchGuarded(action: String, block: suspend () -> Unit) {
        // If the key is already running the call is dropped silently, so any callback in the block
        // never fires.
        if (!inFlight.tryStart(action)) return
        // finally releases the key even when the block throws or is cancelled. Otherwise the
        // action would stay locked.
        viewModelScope.launch { try { block() } finally { inFlight.finish(action) } }
    }

    private val auth = Firebase.auth
    /**
     * Read once at construction and "" when nobody is signed in. Every repository call uses this
     * value.
     */
    val currentUserId = auth.currentUser?.uid ?: ""
    /**
     * Starts from the auth display name and is replaced by the profile username once
     * loadCurrentUsername succeeds.
     */
    private var currentUsername = auth.currentUser?.displayName ?: ""

    private val _messages = MutableStateFlow<List<Message>>(emptyList())
    val messages: StateFlow<List<Message>> = _messages.asStateFlow()

    private val _friendUser = MutableStateFlow<User?>(null)
    val friendUser: StateFlow<User?> = _friendUser.asStateFlow()

    /**
     * Starts true and becomes false after the first message list arrives in loadMessages.
     */
    private val _isLoading = MutableStateFlow(true)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    /**
     * Milliseconds left before the deadline, never below zero, and 0 when no deadline is set.
     */
    private val _timeRemaining = MutableStateFlow<Long>(0L)
    val timeRemaining: StateFlow<Long> = _timeRemaining.asStateFlow()

    private val _canSendMessage = MutableStateFlow(true)
    val canSendMessage: StateFlow<Boolean> = _canSendMessage.asStateFlow()

    /**
     * Friend of the open chat, set by loadChat. Every send and action targets it.
     */
    private var currentFriendId: String = ""
    /**
     * Deadline in epoch milliseconds, where 0 means no deadline.
     */
    private var currentDeadlineMs: Long = 0L
    private var deadlineListenerJob: Job? = null
    private var friendInfoJob: Job? = null
    private var gifJob: Job? = null
    private var periodicUpdateJob: Job? = null
    private var messagesJob: Job? = null

    private val _replyingTo = MutableStateFlow<Message?>(null)
    val replyingTo: StateFlow<Message?> = _replyingTo.asStateFlow()

    // İlk tepki bu oturumda yeniyse karşıya az push (her emoji değişiminde değil).
    private val reactionNotified = mutableSetOf<String>()

    /**
     * State of the GIF picker. nextOffset comes from the last page, and endReached becomes true
     * once a page arrives empty.
     */
    data class GifState(
        val query: String = "",
        val items: List<GifItem> = emptyList(),
        val nextOffset: Int = 0,
        val loading: Boolean = false,
        val error: String? = null,
        val endReached: Boolean = false
    )

    private val _gifs = MutableStateFlow(GifState())
    val gifs: StateFlow<GifState> = _gifs.asStateFlow()

    private val _isPremium = MutableStateFlow(false)
    val isPremium: StateFlow<Boolean> = _isPremium.asStateFlow()

    /** Tek satır geri bildirim (örn. "Tepki gönderilemedi"). */
    private val _notice = MutableStateFlow<String?>(null)
    val notice: StateFlow<String?> = _notice.asStateFlow()

    /** Foto/ses gönderimi sürerken true. */
    private val _sendingMedia = MutableStateFlow(false)
    val sendingMedia: StateFlow<Boolean> = _sendingMedia.asStateFlow()

    /** Kayıt başladığında epoch-ms, aktif değilken null. */
    private val _recordingSince = MutableStateFlow<Long?>(null)
    val recordingSince: StateFlow<Long?> = _recordingSince.asStateFlow()

    /** Görüntülenen tek seferlik/normal foto. */
    private val _openedPhoto = MutableStateFlow<OpenedPhoto?>(null)
    val openedPhoto: StateFlow<OpenedPhoto?> = _openedPhoto.asStateFlow()

    /**
     * Also loads isPremium, which startRecording checks. Until this finishes the user counts as
     * not premium.
     */
    private fun loadCurrentUsername() {
        viewModelScope.launch {
            userRepository.getUserByIdSuspend(currentUserId)?.let { user ->
                _isPremium.value = user.isPremium
                // A blank profile username keeps the earlier name instead of overwriting it.
                currentUsername = user.username.ifBlank { currentUsername }
            }
        }
    }

    /**
     * The friend id is stored before the loaders start, so they and the chat-block listener all
     * see the new friend. Calling this again switches chats, because each loader cancels its
     * earlier job.
     */
    fun loadChat(friendId: String) {
        currentFriendId = friendId
        friendIdFlow.value = friendId
        loadCurrentUsername()
        loadFriendInfo(friendId)
        loadMessages(friendId)
        startDeadlineListener(friendId)
        startPeriodicUpdate()
    }

    private fun loadFriendInfo(friendId: String) {
        friendInfoJob?.cancel()
        friendInfoJob = viewModelScope.launch {
            // A failed one-shot read gives null, and the flow below can fill it later.
            _friendUser.value = runCatching {
                userRepository.getUserById(friendId)
            }.getOrNull()

            // Null emissions are ignored so a loaded profile is not cleared. catch swallows flow
            // errors, which ends live updates for this job.
            userRepository.getUserFlow(friendId)
                .catch { }
                .collect { user ->
                    if (user != null) _friendUser.value = user
                }
        }
    }

    private fun startDeadlineListener(friendId: String) {
        deadlineListenerJob?.cancel()
        deadlineListenerJob = viewModelScope.launch {
            messageRepository.getConversationDeadlineFlow(currentUserId, friendId)
                .collect { deadline ->
                    currentDeadlineMs = if (deadline != null) {
                        deadline.seconds * 1000L + deadline.nanoseconds / 1_000_000
                    } else {
                        0L
                    }
                    refreshTimeState()
                }
        }
    }

    /**
     * Between deadline emissions the countdown and canSendMessage change only on this tick. A
     * deadline that passes just after a tick leaves sending enabled until the next tick, up to 60
     * s later.
     */
    private fun startPeriodicUpdate() {
        periodicUpdateJob?.cancel()
        periodicUpdateJob = viewModelScope.launch {
            while (true) {
                delay(60_000L)
                refreshTimeState()
            }
        }
    }

    private fun refreshTimeState() {
        val deadline = currentDeadlineMs
        // No deadline, so sending stays open with 0 shown as time left.
        if (deadline == 0L) {
            _timeRemaining.value = 0L
            _canSendMessage.value = true
            return
        }
        // With a deadline 90_000 ms away this gives 90_000 and allows sending. Once it is past, it
        // gives 0 and blocks sending.
        val remaining = deadline - nowMillis()
        _timeRemaining.value = if (remaining > 0L) remaining else 0L
        _canSendMessage.value = remaining > 0L
    }

    override fun onCleared() {
        // Kayıt/oynatma ve dinleyiciler kullanıcı ekrandan çıkınca serbest kalmalı.
        media.cancelRecording()
        media.stopPlayback()
        super.onCleared()
        deadlineListenerJob?.cancel()
        periodicUpdateJob?.cancel()
    }

    private fun loadMessages(friendId: String) {
        messagesJob?.cancel()
        messagesJob = viewModelScope.launch {
            // Collect runs once for each list that arrives, and isLoading is cleared after the
            // first.
            _isLoading.value = true
            // On every new list, unread messages sent to this user are marked read, and the
            // repository is called only when there are any.
            messageRepository.getConversation(currentUserId, friendId).collect { messageList ->
                _messages.value = messageList
                // Gelen mesajları okundu say.
                messageList.filter { !it.isRead && it.receiverId == currentUserId }
                    .map { it.id }
                    .takeIf { it.isNotEmpty() }
                    ?.let { messageRepository.markAllMessagesRead(it) }
                _isLoading.value = false
            }
        }
    }

    /**
     * Brings the conversation back for this user after a send or an extension; the repository does
     * the work.
     */
    private suspend fun unhideConversation() {
        userRepository.unhideConversation(currentUserId, currentFriendId)
    }

    /** Mesaja yanıt vermek için seçimi başlat. */
    fun startReply(message: Message) {
        // Deleted messages and messages without an id cannot be quoted.
        if (message.deletedForEveryone || message.id.isBlank()) return
        _replyingTo.value = message
    }

    fun cancelReply() { _replyingTo.value = null }

    /** Bekleyen yanıtı giden mesaja gömer ve yanıt kutusunu boşaltır. */
    private fun withReply(message: Message): Message {
        val target = _replyingTo.value ?: return message
        _replyingTo.value = null
        return message.copy(
            replyToId = target.id,
            replyText = target.previewText().take(REPLY_TEXT_MAX),
            replySenderId = target.senderId
        )
    }

    /** Tepki toggle: aynı emoji tekrar basılırsa geri alınır. */
    fun react(message: Message, emoji: String) {
        // Reactions to unsaved or deleted messages, and emojis outside MESSAGE_REACTIONS, are
        // ignored.
        if (message.id.isBlank() || message.deletedForEveryone) return
        if (emoji !in MESSAGE_REACTIONS) return
        // Pressing the emoji already set gives null, which removes it. For example "👍" on a
        // message already showing this user's "👍" clears it.
        val next = if (message.reactions[currentUserId] == emoji) null else emoji
        // İyimser güncelleme: gerçek akış emite edene dek UI geride kalmasın.
        val showMine = { mine: String? ->
            _messages.value = _messages.value.map {
                if (it.id != message.id) it
                else it.copy(reactions = it.reactions.let { r ->
                    if (mine == null) r - currentUserId else r + (currentUserId to mine)
                })
            }
        }
        // The change shows before the network call finishes.
        showMine(next)
        viewModelScope.launch {
            if (!messageRepository.setReaction(message.id, currentUserId, next)) {
                // The unsaved reaction is taken back.
                showMine(message.reactions[currentUserId])
                _notice.value = "Tepki gönderilemedi"
            } else if (next != null && message.senderId != currentUserId
                && reactionNotified.add(message.id)
            ) {
                FcmNotificationHelper.notifyReaction(
                    fromUsername = currentUsername.ifBlank { "Biri" },
                    toUserId = message.senderId,
                    emoji = next,
                    preview = message.previewText()
                )
            }
        }
    }

    // ---- GIF ----------------------------------

    fun searchGifs(query: String, debounce: Boolean = true) {
        // Cancels any pending search or page load, so a late result cannot overwrite the new
        // query.
        gifJob?.cancel()
        // Resets the state, so old results disappear while the new query loads.
        _gifs.value = GifState(query = query, loading = true)
        gifJob = viewModelScope.launch {
            if (debounce) delay(GIF_DEBOUNCE_MS)
            // The query is sent trimmed, from offset 0, while the state keeps the text as typed.
            chatMedia.searchGifs(query.trim(), 0)
                .onSuccess { page ->
                    _gifs.value = GifState(
                        query = query, items = page.items,
                        nextOffset = page.nextOffset,
                        endReached = page.items.isEmpty()
                    )
                }
                .onFailure { _gifs.value = GifState(query = query, error = it.message) }
        }
    }

    fun loadMoreGifs() {
        val state = _gifs.value
        // No paging while a request is in flight, after an empty page, or before a first result.
        if (state.loading || state.endReached || state.items.isEmpty()) return
        if (state.items.size >= GIF_MAX_ITEMS) return // en fazla 240 GIF
        _gifs.value = state.copy(loading = true)
        gifJob = viewModelScope.launch {
            // The new state is built from the snapshot taken above. A failure only clears loading,
            // so the next call retries the same offset.
            chatMedia.searchGifs(state.query.trim(), state.nextOffset)
                .onSuccess { page ->
                    val seen = state.items.map { it.id }.toHashSet()
                    _gifs.value = state.copy(
                        items = state.items + page.items.filterNot { it.id in seen },
                        nextOffset = page.nextOffset,
                        loading = false,
                        endReached = page.items.isEmpty()
                    )
                }
                .onFailure { _gifs.value = state.copy(loading = false) }
        }
    }

    fun sendGif(gif: GifItem) {
        // Same gates as the other media sends: deadline, block, and a chosen friend.
        if (!canSendNow()) return
        viewModelScope.launch {
            // gifRatio is height over width, for example 200 high and 100 wide gives 2.0. A width
            // of 0 gives 1.0. GIFs are sent as TEXT messages with the content "GIF".
            val message = withReply(
                Message(
                    senderId = currentUserId,
                    receiverId = currentFriendId,
                    content = "GIF",
                    timestamp = Timestamp.now(),
                    type = MessageType.TEXT,
                    gifUrl = gif.url,
                    gifRatio = if (gif.width > 0) gif.height.toDouble() / gif.width else 1.0
                )
            )
            if (!messageRepository.sendMessage(message)) {
                _notice.value = "GIF gönderilemedi"
            } else {
                afterMediaSent("GIF")
            }
        }
    }

    fun sendMessage(content: String) {
        // Blank text is refused, but unlike canSendNow this method does not check for a blank
        // friend id.
        if (!_canSendMessage.value || content.isBlank()) return
        if (_chatBlock.value != null) return
        viewModelScope.launch {
            val message = withReply(Message(
                senderId = currentUserId,
                receiverId = currentFriendId,
                content = content.trim(),
                timestamp = Timestamp.now(),
                type = MessageType.TEXT
            ))
            val ok = messageRepository.sendMessage(message)
            // Conversation setup, unhiding and the push happen only after the message is saved.
            if (ok) {
                messageRepository.getOrInitConversation(currentUserId, currentFriendId)
                unhideConversation()
                // The push preview holds the first 50 characters of the trimmed text.
                val preview = content.trim().take(50)
                FcmNotificationHelper.notifyNewMessage(
                    fromUsername = currentUsername.ifBlank { "Biri" },
                    toUserId = currentFriendId,
                    preview = preview
                )
            } else {
                _notice.value = "Mesaj gönderilemedi"
            }
        }
    }

    fun clearNotice() { _notice.value = null }

    fun closePhoto() { _openedPhoto.value = null }

    /**
     * All three must hold: time left, no block, and a friend chosen.
     */
    private fun canSendNow(): Boolean =
        _canSendMessage.value && _chatBlock.value == null && currentFriendId.isNotBlank()

    /** Galeriden seçilen fotoğrafı gönderir. */
    fun sendPhoto(photo: PickedPhoto, viewOnce: Boolean) {
        // _sendingMedia allows only one photo or voice upload at a time.
        if (!canSendNow() || _sendingMedia.value) return
        viewModelScope.launch {
            _sendingMedia.value = true
            // The id is reserved first so the storage path and the message document share it.
            val messageId = messageRepository.newMessageId()
            val path = media.photoPath(currentUserId, messageId)
            // The file is uploaded before the message is written, so the message never points to a
            // missing upload.
            val uploaded = media.uploadPhoto(photo, path)
            if (uploaded.isFailure) {
                _notice.value = "Fotoğraf yüklenemedi, tekrar dene"
                _sendingMedia.value = false
                // On upload failure no message is written and the sending flag is cleared.
                return@launch
            }
            val text = if (viewOnce) "📷 Tek seferlik fotoğraf" else "📷 Fotoğraf"
            val message = withReply(Message(
                senderId = currentUserId, receiverId = currentFriendId, content = text,
                timestamp = Timestamp.now(), type = MessageType.PHOTO,
                mediaPath = path, viewOnce = viewOnce
            ))
            val sent = messageRepository.sendMessageWithId(messageId, message)
            // The flag is cleared whether or not the write succeeds.
            _sendingMedia.value = false
            if (!sent) {
                _notice.value = "Fotoğraf gönderilemedi (yalnız arkadaşlarına gönderebilirsin)"
            } else afterMediaSent(text)
        }
    }

    /** Sesli mesaj Premium özelliğidir; ücretsiz kullanıcıya bildirim gösterilir. */
    fun startRecording() {
        if (!canSendNow()) return
        // isPremium comes from loadCurrentUsername and is false until that finishes.
        if (!_isPremium.value) {
            _notice.value = "Sesli mesaj Premium'a özel"
            return
        }
        media.startRecording().onSuccess {
            // The start time lets the UI show how long the recording has run.
            _recordingSince.value = nowMillis()
        }.onFailure { _notice.value = "Mikrofon açılamadı" }
    }

    fun cancelRecording() {
        media.cancelRecording()
        _recordingSince.value = null
    }

    /** Kaydı bitirir ve gönderir. */
    fun stopAndSendVoice() {
        if (_recordingSince.value == null) return
        // Cleared before stopping, so a second tap returns at the check above.
        _recordingSince.value = null
        val recording = media.stopRecording()
        // A null recording produces the "too short" notice and sends nothing.
        if (recording == null) {
            _notice.value = "Kayıt çok kısa"
            return
        }
        // Süre coroutine başlamadan önce yakalanır.
        val durationMs = recording.durationMs
        viewModelScope.launch {
            _sendingMedia.value = true
            val messageId = messageRepository.newMessageId()
            val path = media.voicePath(currentUserId, messageId)
            val uploaded = media.uploadVoice(recording, path)
            // The local recording is discarded after the upload, whether it succeeded or failed.
            media.discard(recording)
            if (uploaded.isFailure) {
                _notice.value = "Sesli mesaj yüklenemedi, tekrar dene"
                _sendingMedia.value = false
                return@launch
            }
            val text = "🎤 Sesli mesaj"
            val message = withReply(Message(
                senderId = currentUserId, receiverId = currentFriendId, content = text,
                timestamp = Timestamp.now(), type = MessageType.VOICE,
                mediaPath = path, mediaDurationMs = durationMs
            ))
            val sent = messageRepository.sendMessageWithId(messageId, message)
            _sendingMedia.value = false
            if (!sent) _notice.value = "Sesli mesaj gönderilemedi" else afterMediaSent(text)
        }
    }

    /**
     * Shared by the GIF, photo and voice paths; the preview is the label text such as "GIF".
     */
    private suspend fun afterMediaSent(preview: String) {
        messageRepository.getOrInitConversation(currentUserId, currentFriendId)
        unhideConversation()
        FcmNotificationHelper.notifyNewMessage(
            fromUsername = currentUsername.ifBlank { "Biri" },
            toUserId = currentFriendId,
            preview = preview
        )
    }

    /** Fotoğrafı açar: alıcı için sunucu kapısı, gönderen için doğrudan URL. */
    fun openPhoto(message: Message) {
        // The sender opens their own photo straight from storage, and no charge applies.
        if (message.senderId == currentUserId) {
            viewModelScope.launch {
                val url = media.downloadUrl(message.mediaPath)
                if (url != null) _openedPhoto.value = OpenedPhoto(url, 0, 0, message.viewOnce)
                else _notice.value = "Fotoğraf açılamadı"
            }
            return
        }
        // Ücretli açılışta çift tıka karşı kilitli.
        launchGuarded("open_photo") {
            // The receiver goes through chatMedia.openPhoto with a fresh request id. The
            // "open_photo" key is shared by all messages, so only one such open runs at a time.
            chatMedia.openPhoto(message.id, newRequestId()).onSuccess {
                _openedPhoto.value = it
                // A positive charged amount is shown as a notice of the gold spent.
                if (it.charged > 0) _notice.value = "${it.charged} altın harcandı"
            }.onFailure { _notice.value = it.message ?: "Fotoğraf açılamadı" }
        }
    }

    /**
     * This call has no guard, and play reports a playback failure through the callback.
     */
    fun playVoice(message: Message) {
        viewModelScope.launch {
            val url = media.downloadUrl(message.mediaPath)
            if (url == null) {
                _notice.value = "Sesli mesaj açılamadı"
                return@launch
            }
            media.play(message.id, url) {
                _notice.value = "Sesli mesaj oynatılamadı"
            }
        }
    }

    fun extendTimer(onResult: (Boolean, String) -> Unit) {
        // Çift tıkta ikinci istek başlamaz.
        launchGuarded("extend_chat_timer") {
            // Each call gets a new request id, and a second tap is dropped by the guard while the
            // first runs.
            social.extendChat(currentFriendId, newRequestId())
                .onSuccess {
                    unhideConversation()
                    onResult(true, "Süre 6 saat uzatıldı! ⏰")
                }
                .onFailure { onResult(false, it.message ?: "Yetersiz altın: 1 altın gerekli") }
        }
    }

    fun sendGold(amount: Int, onResult: (Boolean, String) -> Unit) {
        launchGuarded("send_gold") {
            // The repository returns a success flag with a message, which goes to onResult
            // unchanged.
            val (success, message) = messageRepository.sendGold(
                currentUserId,
                currentUsername.ifBlank { "Biri" },
                currentFriendId,
                amount
            )
            onResult(success, message)
        }
    }

    /**
     * Hides the message for this user only, and the result is passed to onResult.
     */
    fun deleteMessage(messageId: String, onResult: (Boolean) -> Unit = {}) {
        viewModelScope.launch {
            onResult(messageRepository.hideMessage(messageId, currentUserId))
        }
    }

    /** Mesajı herkes için siler; hata mesajı onResult ile döner. */
    fun deleteForEveryone(messageId: String, onResult: (String?) -> Unit) {
        // The key includes the message id, so different messages can be deleted at once but the
        // same one only once.
        launchGuarded("delete_$messageId") {
            moderation.deleteForEveryone(messageId)
                .onSuccess { onResult(null) }
                .onFailure { onResult(it.message ?: "Mesaj silinemedi") }
        }
    }

    /** Aktif sohbeti şikâyet eder; sonuç onResult ile döner. */
    fun reportChat(reason: ReportReason, note: String, onResult: (Boolean, String) -> Unit) {
        // Returns without calling onResult when no chat is open.
        if (currentFriendId.isBlank()) return
        // Captured before launching, so a later loadChat cannot change the reported user.
        val targetId = currentFriendId
        launchGuarded("report_chat") {
            moderation.reportChat(targetId, reason, note)
                .onSuccess { onResult(true, it) }
                .onFailure { onResult(false, it.message ?: "Şikâyet gönderilemedi") }
        }
    }

    fun formatTimeRemaining(millis: Long): String {
        if (millis <= 0) return "Süre doldu"
        // For example 3_900_000 ms gives 1 hour and 5 minutes, shown as "1s 5dk".
        val hours = millis / (1000 * 60 * 60)
        val minutes = (millis / (1000 * 60)) % 60

        return when {
            hours > 0 -> "${hours}s ${minutes}dk"
            // 300_000 ms gives "5 dakika". Anything under one minute but still positive gives "Az
            // kaldı".
            minutes > 0 -> "$minutes dakika"
            else -> "Az kaldı"
        }
    }

    fun generateAvatarColor(username: String): androidx.compose.ui.graphics.Color {
        val colors = listOf(
            androidx.compose.ui.graphics.Color(0xFF4CAF50),
            androidx.compose.ui.graphics.Color(0xFFE91E63),
            androidx.compose.ui.graphics.Color(0xFF9C27B0),
            androidx.compose.ui.graphics.Color(0xFF2196F3),
            androidx.compose.ui.graphics.Color(0xFFFFC107),
            androidx.compose.ui.graphics.Color(0xFF00BCD4),
            androidx.compose.ui.graphics.Color(0xFFFF5722),
            androidx.compose.ui.graphics.Color(0xFF795548),
            androidx.compose.ui.graphics.Color(0xFF607D8B)
        )

        return if (username.isNotEmpty()) {
            // hashCode can be negative, so the remainder is made positive. A hash of -20 gives -20
            // % 9 = -2, which becomes index 2.
            colors[abs(username.hashCode() % colors.size)]
        } else {
            // An empty name always gets the first color.
            colors[0]
        }
    }
}
