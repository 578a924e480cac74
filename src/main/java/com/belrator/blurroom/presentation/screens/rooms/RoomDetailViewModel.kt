/*
 * Holds the screen state for one room as private MutableStateFlows, each exposed read-only through
 * asStateFlow, so observers can read the state while only this class writes it. The current
 * Firebase user is read once at construction. Two init blocks then launch collectors in
 * viewModelScope: the first keeps stars, friends, online status and sent requests in step with the
 * repositories, and the second tracks connectivity and calls loadUserProfile and
 * observeGoldBalance. All collectors are cancelled together with viewModelScope when the ViewModel
 * is cleared.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belrator.blurroom.data.model.ActiveGift
import com.belrator.blurroom.data.model.AdminLevel
import com.belrator.blurroom.data.model.Friend
import com.belrator.blurroom.data.model.GhostSession
import com.belrator.blurroom.data.model.Gift
import com.belrator.blurroom.data.model.Room
import com.belrator.blurroom.data.model.RoomMessage
import com.belrator.blurroom.data.model.RoomReaction
import com.belrator.blurroom.data.model.Sanction
import com.belrator.blurroom.data.model.Sanctions
import com.belrator.blurroom.data.model.User
import com.belrator.blurroom.data.remote.BackendException
import com.belrator.blurroom.data.remote.newRequestId
import com.belrator.blurroom.data.repository.AdminRepository
import com.belrator.blurroom.data.repository.MessageRepository
import com.belrator.blurroom.data.repository.RoomRepository
import com.belrator.blurroom.data.repository.UserRepository
import com.belrator.blurroom.data.service.LiveKitService
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.screens.admin.AdminActionRequest
import com.belrator.blurroom.shared.firebase.getMillis
import com.belrator.blurroom.shared.firebase.millis
import com.belrator.blurroom.shared.format.nowMillis
import com.belrator.blurroom.shared.moderation.ModerationRepository
import com.belrator.blurroom.shared.network.NetworkMonitor
import com.belrator.blurroom.shared.network.reconnects
import com.belrator.blurroom.shared.rewards.RewardsRepository
import com.belrator.blurroom.shared.rewards.SpeakOutcome
import com.belrator.blurroom.shared.rooms.RoomVideoRepository
import com.belrator.blurroom.shared.time.Cooldown
import com.belrator.blurroom.utils.AppFeatures
import com.belrator.blurroom.utils.AppScope
import com.belrator.blurroom.utils.Constants
import com.belrator.blurroom.utils.GoldPrices
import com.belrator.blurroom.utils.InFlightActions
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.auth.auth
import dev.gitlive.firebase.firestore.Timestamp
import kotlin.time.TimeSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import org.koin.mp.KoinPlatform.getKoin

/**
 * Data class equality compares all three fields, so two reactions with the same emoji, sender name
 * and at value are equal.
 */
data class ChatReaction(val emoji: String, val fromName: String, val at: Long)

/**
 * All repositories and services are supplied through the constructor, so this class never creates
 * its own data sources.
 */
class RoomDetailViewModel(
    internal val roomRepository: RoomRepository,
    internal val userRepository: UserRepository,
    private val liveKitService: LiveKitService,
    private val messageRepository: MessageRepository,
    internal val adminRepository: AdminRepository,
    private val networkMonitor: NetworkMonitor,
    private val rewardsRepository: RewardsRepository,
    private val moderationRepository: ModerationRepository,
    private val roomVideoRepository: RoomVideoRepository
) : ViewModel() {

    // Ağ bağlantısı geri geldiğinde tetiklenen akış.
    internal val networkReturns: Flow<Unit> = networkMonitor.reconnects()

    private val auth = Firebase.auth
    /**
     * Evaluated once at construction, so a later sign-in or sign-out does not change it. When
     * there is no user it becomes an empty string, and that value is still passed to the
     * repository calls in the first init block.
     */
    val currentUserId = auth.currentUser?.uid ?: ""
    /**
     * A var that starts from the signed-in user's display name. When the user or the name is null,
     * it uses the result of L with the given key.
     */
    internal var currentUsername = auth.currentUser?.displayName ?: L("Anonim")

    /**
     * Stays null until a room is assigned.
     */
    internal val _room = MutableStateFlow<Room?>(null)
    val room: StateFlow<Room?> = _room.asStateFlow()

    // Arkadaş durumları: arkadaş olan kullanıcılar ve istek gönderilenler.
    internal val _friendIds = MutableStateFlow<Set<String>>(emptySet())
    val friendIds: StateFlow<Set<String>> = _friendIds.asStateFlow()

    internal val _friends = MutableStateFlow<List<Friend>>(emptyList())
    val friends: StateFlow<List<Friend>> = _friends.asStateFlow()
    internal val friendNames: MutableMap<String, String> = mutableMapOf()
    /** Gönderilmiş arkadaşlık istekleri */
    internal val _sentRequestIds = MutableStateFlow<Set<String>>(emptySet())
    val sentRequestIds: StateFlow<Set<String>> = _sentRequestIds.asStateFlow()
    // Kullanıcının yıldız verdiği kimlikler.
    internal val _starredIds = MutableStateFlow<Set<String>>(emptySet())
    val starredIds: StateFlow<Set<String>> = _starredIds.asStateFlow()
    // Arkadaşların çevrimiçi durumu.
    internal val _friendOnline = MutableStateFlow<Map<String, Boolean>>(emptyMap())
    val friendOnline: StateFlow<Map<String, Boolean>> = _friendOnline.asStateFlow()

    init {
        viewModelScope.launch {
            // Each emission replaces the whole set rather than merging into it, so stars removed
            // upstream also disappear here.
            userRepository.observeGivenStars(currentUserId).collect { ids ->
                _starredIds.value = ids
            }
        }
        // The three flows are written from the same emitted list one after another, so they always
        // describe the same snapshot. For example, [a online, b offline] gives friendIds {a, b}
        // and friendOnline {a: true, b: false}. If an id repeats, associate keeps its last entry.
        viewModelScope.launch { messageRepository.getFriends(currentUserId).collect { list ->
            _friendIds.value = list.map { it.friendId }.toSet()
            _friends.value = list
            _friendOnline.value = list.associate { it.friendId to it.isOnline }
        } }
        // Only the sentTo ids are kept, and toSet collapses duplicate requests to the same user
        // into one entry.
        viewModelScope.launch { messageRepository.getSentFriendRequests(currentUserId).collect { requests -> _sentRequestIds.value = requests.map { it.friendId }.toSet() } }
    }

    private val _messages = MutableStateFlow<List<RoomMessage>>(emptyList())
    val messages: StateFlow<List<RoomMessage>> = _messages.asStateFlow()

    /**
     * toggleMicrophone and updateAudioActivity rewrite only the entry whose userId equals
     * currentUserId.
     */
    internal val _participants = MutableStateFlow<List<RoomParticipant>>(emptyList())
    val participants: StateFlow<List<RoomParticipant>> = _participants.asStateFlow()

    // 🖐 Dinleyiciler.
    private val _listeners = MutableStateFlow<List<RoomParticipant>>(emptyList())
    val listeners: StateFlow<List<RoomParticipant>> = _listeners.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    internal val _isMicEnabled = MutableStateFlow(false)
    val isMicEnabled: StateFlow<Boolean> = _isMicEnabled.asStateFlow()

    internal val _isInRoom = MutableStateFlow(false)
    val isInRoom: StateFlow<Boolean> = _isInRoom.asStateFlow()

    /**
     * Reset to 0 when the user leaves the voice seat or a rejoin starts; also becomes
     * timeRemaining of a freshly built self entry.
     */
    internal val _timeRemaining = MutableStateFlow(Constants.DEFAULT_SESSION_TIME)
    val timeRemaining: StateFlow<Int> = _timeRemaining.asStateFlow()

    /**
     * Rename and theme changes overwrite this with the remaining balance their repository call
     * returns.
     */
    internal val _goldAmount = MutableStateFlow(0)
    val goldAmount: StateFlow<Int> = _goldAmount.asStateFlow()

    private val _isConnected = MutableStateFlow(false)
    val isConnected: StateFlow<Boolean> = _isConnected.asStateFlow()

    internal val _isKicked = MutableStateFlow(false)
    val isKicked: StateFlow<Boolean> = _isKicked.asStateFlow()

    internal val _joinError = MutableStateFlow<String?>(null)
    val joinError: StateFlow<String?> = _joinError.asStateFlow()

    private val _unreadMessageCount = MutableStateFlow(0)
    val unreadMessageCount: StateFlow<Int> = _unreadMessageCount.asStateFlow()

    // Yasağın bitiş zamanı.
    internal val _bannedUntil = MutableStateFlow<Timestamp?>(null)
    /** Ceza bitiş zamanı. */
    val bannedUntil: StateFlow<Timestamp?> = _bannedUntil.asStateFlow()

    internal val _isRoomClosing = MutableStateFlow(false)
    val isRoomClosing: StateFlow<Boolean> = _isRoomClosing.asStateFlow()

    // Odanın kapanması için geri sayım.
    internal val _closingCountdown = MutableStateFlow(30)
    val closingCountdown: StateFlow<Int> = _closingCountdown.asStateFlow()

    // Admin status
    private val _isCurrentUserAdmin = MutableStateFlow(false)
    val isCurrentUserAdmin: StateFlow<Boolean> = _isCurrentUserAdmin.asStateFlow()

    // Yönetici yetki düzeyi.
    internal val _adminLevel = MutableStateFlow(0)
    val adminLevel: StateFlow<Int> = _adminLevel.asStateFlow()

    // 🔐 Hayalet (gizli yönetici) durumu.
    internal val _isGhost = MutableStateFlow(false)
    val isGhost: StateFlow<Boolean> = _isGhost.asStateFlow()
    // Hayalet işlemi sürüyor mu.
    private val _ghostBusy = MutableStateFlow(false)
    val ghostBusy: StateFlow<Boolean> = _ghostBusy.asStateFlow()

    // Odadaki hayalet oturumları.
    internal val _ghostsHere = MutableStateFlow<List<GhostSession>>(emptyList())
    val ghostsHere: StateFlow<List<GhostSession>> = _ghostsHere.asStateFlow()
    // Kullanıcının yaptırımları.
    internal val _mySanctions = MutableStateFlow<List<Sanction>>(emptyList())
    /** Benim oda-içi cezalarım. */
    val mySanctions: StateFlow<List<Sanction>> = _mySanctions.asStateFlow()
    // Sohbet engeli durumu.
    private val _chatBlock = MutableStateFlow<String?>(null)
    /** Sohbet engeli türü. */
    val chatBlock: StateFlow<String?> = _chatBlock.asStateFlow()

    // Kalıcı moderatörler.
    internal val _permModerators = MutableStateFlow<Set<String>>(emptySet())
    val permModerators: StateFlow<Set<String>> = _permModerators.asStateFlow()

    // Premium üyelik durumu.
    private val _isPremium = MutableStateFlow(false)
    val isPremium: StateFlow<Boolean> = _isPremium.asStateFlow()

    // Kullanıcı bu odada engelli mi?
    internal val _isBlockedInRoom = MutableStateFlow(false)
    val isBlockedInRoom: StateFlow<Boolean> = _isBlockedInRoom.asStateFlow()

    // 📢 Odaya gönderilen bildirim.
    internal val _roomNotification = MutableStateFlow<String?>(null)
    val roomNotification: StateFlow<String?> = _roomNotification.asStateFlow()
    // ⏱️ Süre uzatıldığında yayılan olay.
    internal val _timeExtended = MutableSharedFlow<Unit>(extraBufferCapacity = 8)
    /**
     * There is no replay, so an event emitted while nobody is collecting is lost. Up to 8
     * undelivered events are buffered for slow collectors before emit suspends and tryEmit returns
     * false.
     */
    val timeExtended: SharedFlow<Unit> = _timeExtended

    // Katılımcıların önceki mikrofon durumu.
    internal val prevMicStatusMap: MutableMap<String, Boolean> = mutableMapOf()

    // Etkin hediye animasyonları.
    internal val _activeGiftAnimations = MutableStateFlow<List<ActiveGift>>(emptyList())
    val activeGiftAnimations: StateFlow<List<ActiveGift>> = _activeGiftAnimations.asStateFlow()

    // 🛡️ Çift-tıklama/çift-gönderim koruması.
    internal val inFlight = InFlightActions()

    // Şu an süren işlemler.
    private val busyActions = inFlight.busy

    // Ağ durumu.
    @Volatile internal var online = true
    internal var lastNetworkReturnAt = 0L
    internal var seenVoiceMuteUntil: Long? = null

    // ♻️ Son yeniden katılma zamanları.
    private val recentRejoins = ArrayDeque<Long>()

    // === Ücretsiz konuşmalar ve uzatmalar ============================
    private val _freeSpeaksLeft = MutableStateFlow<Int?>(null)
    val freeSpeaksLeft: StateFlow<Int?> = _freeSpeaksLeft.asStateFlow()

    /**
     * While above zero, extendSession skips the local gold balance check.
     */
    private val _freeExtendsLeft = MutableStateFlow(0)
    private val freeExtendsLeft: StateFlow<Int> = _freeExtendsLeft.asStateFlow()

    /**
     * Kotlin runs init blocks and property initializers in declaration order. Every property
     * declared after this block is still unassigned while these calls run, so anything they touch
     * synchronously must be declared above.
     */
    init {
        // Mirrors the latest connectivity value into a field, so code can check it without
        // suspending, and stamps the time the network came back.
        viewModelScope.launch { networkMonitor.isOnline.collect(OnlineCollector(this@RoomDetailViewModel)) }
        loadUserProfile()
        observeGoldBalance()
    }

    // A speak that waits for the user to confirm the charge.
    private val _speakCharge = MutableStateFlow<SpeakCharge?>(null)
    val speakCharge: StateFlow<SpeakCharge?> = _speakCharge.asStateFlow()


    // Yetersiz altın durumunda gereken miktar.
    private val _goldNeeded = MutableStateFlow<Int?>(null)
    val goldNeeded: StateFlow<Int?> = _goldNeeded.asStateFlow()

    /**
     * Keyed by user id with the last pushed session time. It is a plain HashMap, so it is neither
     * observable nor synchronised.
     */
    internal val sessionClocks = HashMap<String, SessionClock>()

    // Phone verification gate.
    private val _phoneRequired = MutableStateFlow(false)
    val phoneRequired: StateFlow<Boolean> = _phoneRequired.asStateFlow()

    /**
     * Holds the latest connection returned by roomConnection; a failed request leaves the previous
     * value in place.
     */
    private val _reconnect = MutableStateFlow<LiveKitService.Connection?>(null)
    val reconnect: StateFlow<LiveKitService.Connection?> = _reconnect.asStateFlow()

    /**
     * Yanıtlanan mesaj — `null` ise normal mesaj gönderimi.  Gönderildiğinde
     * bu state sıfırlanır ve mesaj replyTo alanlarıyla doluyor.
     */
    private val _replyTo = MutableStateFlow<RoomMessage?>(null)
    val replyTo: StateFlow<RoomMessage?> = _replyTo.asStateFlow()

    /** Odadaki tepkiler; [startReactionListener] ile beslenir. */
    internal val _reactions = MutableStateFlow<List<RoomReaction>>(emptyList())
    val reactions: StateFlow<List<RoomReaction>> = _reactions.asStateFlow()

    /** Bu oturumda davet edilen arkadaşlar. */
    private val _invitedNow = MutableStateFlow<Set<String>>(emptySet())
    val invitedNow: StateFlow<Set<String>> = _invitedNow.asStateFlow()

    /** Odadan atılan kullanıcılar (kickedUsers). */
    private val _bannedUsers = MutableStateFlow<List<BannedUser>>(emptyList())
    val bannedUsers: StateFlow<List<BannedUser>> = _bannedUsers.asStateFlow()
    /**
     * Like friendNames, this is a plain map beside its StateFlow, so name lookups can change
     * without any emission.
     */
    private val bannedNames: MutableMap<String, String> = mutableMapOf()

    // Sohbet gönderimleri arasındaki bekleme süresi.
    private val chatCooldown = Cooldown(2000L)
    /**
     * Exposed straight from the Cooldown instance, so the UI reads the same value that the send
     * path checks.
     */
    val chatCooldownUntil = chatCooldown.until

    /**
     * A set, so adding an id that is already present leaves it unchanged and add returns false.
     */
    internal val seenGiftIds: MutableSet<String> = mutableSetOf()
    /**
     * Unlike _activeGiftAnimations, this queue is not observable. It keeps gifts in insertion
     * order for removal from either end.
     */
    private val pendingGifts = ArrayDeque<ActiveGift>()

    /*
     * Holds the state of one room screen as StateFlows that the UI collects, and runs user actions
     * against RoomRepository, UserRepository and MessageRepository in viewModelScope. Most actions
     * need currentRoomId and return early while it is null. Results and errors from giving stars,
     * sending friend requests and moderator actions all go to the shared _roomNotification flow. The
     * friend list feeds a live presence subscription, and a permanent room starts its moderator and
     * chat-ban listeners once, under permJob.
     */

    /**
     * Must be set before actions run; every launched action returns without effect while it is
     * null.
     */
    var currentRoomId: String? = null

    /**
     * A non-null value means the permanent-room listeners are already running, and watchPermanent
     * will not start them again.
     */
    private var permJob: Job? = null

    /** Yıldız ver (oda-içi). */
    fun giveStar(targetUserId: String) {
        // A user already in the set is ignored, so each target gets at most one star per room from
        // this ViewModel.
        if (targetUserId in _starredIds.value) return
        if (ghostBlocked()) return
        val rId = currentRoomId ?: return
        viewModelScope.launch {
            userRepository.giveStar(targetUserId, rId)
                .onSuccess {
                    // The target is recorded only after the repository reports success, so a
                    // failed attempt can be retried.
                    _starredIds.value = _starredIds.value + targetUserId
                    _roomNotification.value = it
                }
                .onFailure { _roomNotification.value = it.message ?: L("Yıldız verilemedi") }
        }
    }

    private var friendOnlineJob: kotlinx.coroutines.Job? = null

    /** Arkadaşların çevrimiçi durumlarını canlı dinle; önceki dinleme iptal edilir. */
    fun watchFriendsOnline(active: Boolean) {
        // Any earlier collector is cancelled first, so at most one presence subscription runs.
        // Calling with false only stops it.
        friendOnlineJob?.cancel()
        friendOnlineJob = null
        if (!active) return
        friendOnlineJob = viewModelScope.launch {
            // Only the ids are compared, so changes to other Friend fields do not restart the
            // subscription. flatMapLatest drops the previous presence flow whenever the id list
            // changes.
            _friends.map { it.map { f -> f.friendId } }
                .distinctUntilChanged()
                .flatMapLatest { ids -> friendsOnlineFlow(ids, this@RoomDetailViewModel) }
                .collect { _friendOnline.value = it }
        }
    }

    /** Arkadaşlık isteği gönder. */
    fun sendFriendRequest(targetUserId: String, targetUsername: String) {
        // Targets that already have a pending request or are already friends are skipped, so no
        // network call is made.
        if (targetUserId in _sentRequestIds.value || targetUserId in _friendIds.value) return
        viewModelScope.launch {
            val (ok, msg) = messageRepository.sendFriendRequest(
                fromUserId = currentUserId, fromUsername = currentUsername,
                toUserId = targetUserId, toUsername = targetUsername
            )
            // The message is shown whether or not the request succeeded. Only success marks the
            // target as sent.
            if (ok) _sentRequestIds.value = _sentRequestIds.value + targetUserId
            _roomNotification.value = msg
        }
    }

    /** Benim bu odadaki voice mute bitişim (varsa, henüz dolmamış). */
    internal fun myVoiceMuteUntil(room: com.belrator.blurroom.data.model.Room? = _room.value): Long? {
        // A missing room, missing entry or past time all give 0 or an expired value, so null is
        // returned. For example, until = now + 60000 returns that value, and until = now - 1
        // returns null.
        val until = room?.voiceMutes?.get(currentUserId)?.getMillis() ?: 0L
        return if (until > nowMillis()) until else null
    }

    /** Kalıcı oda dinleyicileri (bir kez başlatılır). */
    internal fun watchPermanent(room: com.belrator.blurroom.data.model.Room) {
        // Non-permanent rooms are ignored, and a second call for a permanent room is a no-op while
        // permJob is set.
        if (!room.isPermanent || permJob != null) return
        permJob = viewModelScope.launch {
            // A child launch lets the moderator flow and the chat-ban flow collect at the same
            // time. Cancelling permJob stops both.
            launch {
                val rId = currentRoomId ?: return@launch
                roomRepository.observePermModerators().collect { _permModerators.value = it }
            }
            // Sohbet cezası
            roomRepository.observePermChatBan(currentUserId).collect(PermChatBanCollector(this@RoomDetailViewModel))
        }
    }

    /** Bu kalıcı odada (rezidan) moderatör müyüm? */
    fun isPermModeratorHere(): Boolean {
        val r = _room.value ?: return false
        // Only permanent rooms count. The moderator set comes from the listener that
        // watchPermanent starts, so it stays empty until that has run.
        return r.isPermanent && currentUserId in _permModerators.value
    }

    /** Kalıcı odada moderatör aksiyonu. */
    fun permModAction(action: String, targetUserId: String = "", minutes: Int? = null, messageId: String = "", note: String = "") {
        val rId = currentRoomId ?: return
        // The guard key is made from the action, target and message id. For example, action
        // "mute", target "u1" and no message give "perm_mute_u1".
        launchGuarded("perm_" + action + "_" + targetUserId + messageId) {
            roomRepository.permanentModAction(rId, action, targetUserId, minutes, messageId, note)
                .onSuccess { _roomNotification.value = it }
                .onFailure { _roomNotification.value = it.message ?: L("İşlem yapılamadı") }
        }
    }

    /*
     * Holds the room-detail screen's per-user state as flows: gold balance, admin level, premium and
     * ghost flags, sanctions, free allowances, and the text that locks chat or voice input.
     * loadUserProfile reads the profile once and loads the free allowances. It also keeps collecting
     * sanctions, copying each type's end time into private fields and recomputing the chat block on
     * every emission. observeGoldBalance keeps gold current after that first read. Actions run through
     * launchGuarded, so a repeated tap on a running action is dropped. Ghost mode blocks actions by
     * posting a notification instead.
     */

    // ── Yaptırımlar + cezalı durum ──────────────────────────────────────

    internal var chatBannedUntil: Timestamp? = null

    /**
     * These end times are copied from the first sanction of each type whenever the sanctions flow
     * emits, then read by refreshBlocks and voiceBlockText.
     */
    internal var reportedUntil: Timestamp? = null

    internal var voiceMutedUntil: Timestamp? = null

    /**
     * Formats a sanction reason as a suffix: a "chat" sanction with reason "spam" gives " · spam",
     * while a missing or blank reason gives an empty string.
     */
    private fun reasonFor(type: String) =
        _mySanctions.value.firstOrNull { it.type == type }?.reason?.takeIf { it.isNotBlank() }
            ?.let { " · $it" }.orEmpty()

    /** Kalıcı odalardaki yazı yasağının bitişi (ms). */
    internal var permChatBanUntil: Long? = null

    /**
     * Reads only the first value of the ban stream. A failed read gives null, and so does an end
     * time that is not after now.
     */
    suspend fun permChatBanOf(userId: String): Long? {
        val until = runCatching { roomRepository.observePermChatBan(userId).first() }.getOrNull()
        return until?.takeIf { it > nowMillis() }
    }

    /** Yaptırım koduna -> ODADAKİ metin girişini kilitle. */
    internal fun refreshBlocks() {
        // Kalıcı yazı yasağı yalnız kalıcı odalarda ve süresi dolmamışsa geçerli.
        val perm = permChatBanUntil?.takeIf {
            // A null room counts as non-permanent, so the permanent ban is ignored until the room
            // has loaded.
            it > nowMillis() && (_room.value?.isPermanent == true)
        }
        // Only one message is shown, in this order: a chat ban first, then the reported state,
        // then the permanent-room ban. Null means text input is allowed.
        _chatBlock.value = when {
            Sanctions.inForce(chatBannedUntil) ->
                L("Mesaj yasağın var ({0}){1}", Sanctions.remaining(chatBannedUntil), reasonFor("chat"))
            Sanctions.inForce(reportedUntil) ->
                L("Raporlandın: odalarda yalnız dinleyicisin ({0})", Sanctions.remaining(reportedUntil))
            perm != null ->
                L("Bir moderatör sana kalıcı odalarda yazma yasağı verdi ({0})", remainingLabel(perm))
            else -> null
        }
    }

    /**
     * A room-level mute from myVoiceMuteUntil comes before the account voice sanction. The
     * reported state comes last. Null means the user may speak.
     */
    internal fun voiceBlockText(): String? {
        myVoiceMuteUntil()?.let {
            return L("Bir moderatör seni bu odada susturdu · {0} sonra sese çıkabilirsin", remainingLabel(it))
        }
        return when {
            Sanctions.inForce(voiceMutedUntil) -> {
                val reason = _mySanctions.value.firstOrNull { it.type == "voice" }?.reason
                    ?.takeIf { it.isNotBlank() }
                L("Susturuldun ({0})", Sanctions.remaining(voiceMutedUntil)) +
                    (reason?.let { L(" · Gerekçe: {0}", it) }.orEmpty())
            }
            Sanctions.inForce(reportedUntil) ->
                L("Raporlandın: odalarda yalnız dinleyicisin ({0}). Arkadaşlarınla mesajlaşıp arayabilirsin.", Sanctions.remaining(reportedUntil))
            else -> null
        }
    }

    // Gizli moddayken eylemi engeller ve kullanıcıya bildirir.
    private fun ghostBlocked(): Boolean {
        // When ghost mode is off, nothing changes and false is returned. When it is on, the
        // notification is set and true tells the caller to stop.
        if (!_isGhost.value) return false
        _roomNotification.value =
            L("👻 Gizli moddasın · bunun için önce görünür ol")
        return true
    }

    // Aynı eylem sürerken ikinci çağrı yok sayılır.
    private fun launchGuarded(action: String, block: suspend () -> Unit) {
        // tryStart fails while an action with the same key is still running, and the block is then
        // dropped without launching.
        if (!inFlight.tryStart(action)) return
        viewModelScope.launch {
            try {
                block()
            } finally {
                // Done in finally, so the key is released even if the block throws or is
                // cancelled; otherwise that action could never run again.
                inFlight.finish(action)
            }
        }
    }

    private fun loadUserProfile() {
        viewModelScope.launch {
            // A null user leaves every field at its default, such as zero gold and non-admin.
            userRepository.getUserByIdSuspend(currentUserId)?.let { user ->
                currentUsername = user.username.ifBlank { currentUsername }
                _goldAmount.value = user.goldBalance
                _bannedUntil.value = user.bannedUntil
                _isCurrentUserAdmin.value = user.isAdmin
                _adminLevel.value = AdminLevel.of(user)
                _isPremium.value = user.isPremium
            }
        }
        // Runs in its own coroutine, alongside the profile read, and does not wait for it.
        refreshAllowances()
        viewModelScope.launch {
            // Collects for the whole lifetime of viewModelScope, so a sanction added or lifted
            // while the user is in the room updates the chat block at once.
            adminRepository.observeSanctions(currentUserId).collect { list ->
                _mySanctions.value = list
                // Only the first sanction of each type is used; later sanctions of the same type
                // are ignored.
                chatBannedUntil = list.firstOrNull { it.type == "chat" }?.until
                reportedUntil = list.firstOrNull { it.type == "reported" }?.until
                voiceMutedUntil = list.firstOrNull { it.type == "voice" }?.until
                refreshBlocks()
            }
        }
    }

    fun clearRoomNotification() {
        _roomNotification.value = null
    }

    fun dismissSpeakCharge() { _speakCharge.value = null }

    fun confirmSpeakCharge() {
        _speakCharge.value = null       // ANINDA kapat (kart hemen kayboluyor)
        joinVoiceChat(true)
    }

    private fun refreshAllowances() {
        viewModelScope.launch {
            // If the limits call fails, the free counts keep their previous values, which start at
            // zero.
            rewardsRepository.limits().getOrNull()?.let {
                _freeSpeaksLeft.value = it.speak.remaining
                _freeExtendsLeft.value = it.freeExtends.remaining
            }
        }
    }

    fun clearGoldNeeded() { _goldNeeded.value = null }

    /** Altın bakiyesini CANLI izle. */
    private fun observeGoldBalance() {
        viewModelScope.launch {
            // Null emissions are skipped, so the balance keeps its last known value instead of
            // resetting.
            userRepository.getUserFlow(currentUserId).collect { user ->
                if (user != null) _goldAmount.value = user.goldBalance
            }
        }
    }

    /*
     * Holds the state for a room detail screen and runs admin moderation on room members, reporting
     * outcomes through one notification flow. Admin actions need currentRoomId to be set. Each one
     * turns a repository Result into a single message string and writes it to _roomNotification.
     * Entering or leaving ghost state flips _isGhost, resets the per-session flags, requests a fresh
     * LiveKit connection into _reconnect and posts a notice. Sanction lists are streamed per user on
     * demand.
     */

    internal var hasJoinedRoom = false

    /** True once the current user has been seen among the participants of the joined room. */
    internal var hasSeenSelfInRoom = false

    // ── Admin per-user actions ─────────────────────────────────────────────────

    /** Reports both success and failure to the admin through the room notification. */
    fun adminAction(targetUserId: String, request: AdminActionRequest) {
        viewModelScope.launch {
            // Without a room id the coroutine ends here and no notification is written.
            val roomId = currentRoomId ?: return@launch
            val result = when (request.kind) {
                "room_kick" -> adminRepository.roomSanction(roomId, targetUserId, "kick", null, request.reason)
                "room_ban" -> adminRepository.roomSanction(roomId, targetUserId, "ban", request.hours, request.reason)
                else -> adminRepository.sanction(targetUserId, request.kind, request.hours, request.reason).map { L("{0} uyguland\u0131", Sanctions.typeLabel(request.kind)) }
            }
            // The error message is used first, then the success string, then the fallback. For
            // example, a failure whose exception has a null message yields neither, so the
            // fallback text is shown.
            _roomNotification.value = result.exceptionOrNull()?.message ?: result.getOrNull() ?: L("Uygulanamad\u0131")
        }
    }

    fun adminRemoveSanction(targetUserId: String, sanction: Sanction) {
        viewModelScope.launch {
            // Only success posts a notice; a failure leaves the notification unchanged.
            adminRepository.removeSanction(targetUserId, sanction.type).onSuccess { _roomNotification.value = L("Yapt\u0131r\u0131m kald\u0131r\u0131ld\u0131") }
        }
    }

    /**
     * This is a cold flow: each collector starts its own observeSanctions collection in the
     * collector's scope, not in viewModelScope.
     */
    fun sanctionsOf(userId: String): Flow<List<Sanction>> = flow {
        adminRepository.observeSanctions(userId).collect { emit(it) }
    }

    internal suspend fun enterGhostState(roomId: String) {
        // Clear the local room state first, then request a fresh room connection to reconnect with.
        _isGhost.value = true
        // This is reset so a later participant update must see the user again before
        // hasSeenSelfInRoom becomes true.
        hasSeenSelfInRoom = false
        _isInRoom.value = false
        _isMicEnabled.value = false
        _timeRemaining.value = 0
        _participants.value = _participants.value.filterNot { it.userId == currentUserId }
        _listeners.value = _listeners.value.filterNot { it.userId == currentUserId }

        // Connection errors are swallowed, and the notice below is posted either way.
        runCatching { liveKitService.roomConnection(roomId) }.onSuccess { _reconnect.value = it }
        _roomNotification.value = L("👻 Gizlendin · odadakiler artık seni görmüyor")
    }

    internal suspend fun exitGhostState(roomId: String) {
        _isGhost.value = false
        // Return to the room as a plain listener.
        hasJoinedRoom = true
        hasSeenSelfInRoom = false

        // Session observation restarts before the reconnect, and participants reload only when a
        // room is already loaded.
        observeUserSession(roomId)
        runCatching { liveKitService.roomConnection(roomId) }.onSuccess { _reconnect.value = it }
        _room.value?.let { loadParticipantsAndListeners(it) }

        _roomNotification.value = L("Görünür oldun · dinleyici olarak odadasın")
    }

    // ── Admin: username change for any user ──

    fun adminChangeUsername(targetUserId: String, newUsername: String, onResult: (Boolean, String) -> Unit) {
        viewModelScope.launch {
            // The result arrives as a flag and message pair, and onResult runs inside the launched
            // coroutine.
            val (ok, message) = userRepository.adminRename(targetUserId, newUsername)
            onResult(ok, message)
        }
    }

    /*
     * Lets the current user enter a voice room and reports the outcome through state flows and a
     * connection callback. joinRoom loads the user's profile to get rank, gold and ban data, then
     * takes one of three paths. The first is an admin ghost entry that skips the repository join. The
     * second is a refused entry that fills the join error. The third is a normal repository join,
     * followed by room loading, session observation and, for a creator, an immediate move into the
     * speaking set. Every lateinit dependency and flow must be assigned before joinRoom runs.
     */

    // Kullanıcı odadan kendisi çıktıysa otomatik yeniden bağlanma yapılmaz
    internal var hasLeftVoluntarily = false

    /**
     * joinRoom overwrites this at the start of every call, before any check, so a refused attempt
     * still replaces it.
     */
    private var joinTimestamp: Timestamp? = null

    /**
     * Set only by onPhoneVerified and kept in memory, so the flag lasts as long as this view model
     * does.
     */
    private var phoneVerified = false

    /**
     * joinRoom sets this only on the creator path and clears it when the move into the active room
     * fails.
     */
    internal var isCreatorInitializing: Boolean = false

    fun joinRoom(
        roomId: String,
        isCreator: Boolean,
        onConnectionReady: (LiveKitService.Connection) -> Unit
    ) {
        // The work runs in viewModelScope, so it is cancelled when the ViewModel is cleared. The
        // caller returns at once and learns the result only from the flows and the callback.
        viewModelScope.launch {
            _isLoading.value = true
            currentRoomId = roomId
            joinTimestamp = Timestamp.now()  // ← Record join time
            hasLeftVoluntarily = false
            hasSeenSelfInRoom = false
            // The gift listener starts before any check, so it keeps running even when entry is
            // refused below.
            startGiftListener(roomId)
            try {
                // Yetki + cüzdan bilgilerini çek.
                val me = userRepository.getUserByIdSuspend(currentUserId)
                // A missing profile leaves gold, ban and username at their earlier values, and
                // AdminLevel.of still receives the null.
                if (me != null) {
                    phoneVerified = me.phoneVerified
                    // A blank stored username keeps the name already held.
                    currentUsername = me.username.ifBlank { currentUsername }
                    _goldAmount.value = me.goldBalance
                    _bannedUntil.value = me.bannedUntil
                }
                val myLevel = AdminLevel.of(me)
                _adminLevel.value = myLevel
                // Any level of 1 or more counts as admin. That skips the ban and lock checks and
                // is passed on to the repository join.
                val isAdmin = myLevel >= 1

                // Gizli mod toggle'ı açıksa admin "odadakiler beni görmüyor" olarak girer.
                val enterGhost = if (isAdmin) {
                    // Only the first emitted ghost setting is read, and any failure reading it
                    // becomes false, so the admin enters normally.
                    runCatching { adminRepository.observeGhost(currentUserId).first() }
                        .getOrNull()?.ghostMode == true
                } else false

                if (enterGhost) {
                    // A failed ghost entry becomes a BackendException, and the catch below shows
                    // its message as the join error.
                    adminRepository.ghostEnter(roomId)
                        .onFailure { throw BackendException(it.message ?: L("Gizli giriş yapılamadı")) }
                    _isGhost.value = true
                    // Ghost entry marks the room as joined without calling roomRepository.joinRoom
                    // or observing the user session. It also leaves the user unable to speak, with
                    // zero time.
                    hasJoinedRoom = true
                    _isInRoom.value = false   // ghost konuşamaz
                    _timeRemaining.value = 0
                    loadRoom(roomId)
                    val connection = liveKitService.roomConnection(roomId)
                    onConnectionReady(connection)
                    startTimer()
                    startReactionListener(roomId)
                    _roomNotification.value = L("👻 Gizli moddasın · odadakiler seni görmüyor")
                    _isLoading.value = false
                    return@launch
                }

                // ── Giriş güvenliği (adminler bu kontrolleri atlar) ──
                // 1) Oda banı geçerliyken, odada değilse giremez
                // 2) Kilitli oda → katılımcı, sahip/mod ya da davetli değilse giremez
                if (!isAdmin) {
                    val preRoom = roomRepository.getRoomOnce(roomId)
                    if (preRoom != null) {
                        // roomBans is keyed by user id, and getMillis turns the entry into epoch
                        // milliseconds for the comparison below.
                        val ban = preRoom.roomBans[currentUserId]
                        val banUntil = ban?.let { getMillis(it) }
                        val inRoom = preRoom.currentUsers.contains(currentUserId) ||
                                preRoom.lobbyUsers.contains(currentUserId)
                        // A ban ending ten minutes from now blocks a user who is in neither
                        // currentUsers nor lobbyUsers. The same user already listed in either one
                        // is let through. If preRoom is null, both this check and the lock check
                        // are skipped.
                        if (banUntil != null && banUntil > nowMillis() && !inRoom) {
                            // Ban gerekçesini yaptırımlardan bul
                            val sanction = runCatching {
                                adminRepository.observeSanctions(currentUserId).first()
                            }.getOrNull()?.firstOrNull { it.type == "room" && it.roomId == roomId }
                            val reasonSuffix = sanction?.reason?.takeIf { it.isNotBlank() }
                                ?.let { L(" · Gerekçe: {0}", it) } ?: ""
                            _joinError.value = L(
                                "Bu odadan uzaklaştırıldın · {0} sonra girebilirsin",
                                remainingLabel(banUntil)
                            ) + reasonSuffix
                            _isLoading.value = false
                            return@launch
                        }
                        val isMember = inRoom
                        val isOwnerOrMod = preRoom.ownerId == currentUserId ||
                            preRoom.moderators.contains(currentUserId)
                        val isInvited = preRoom.invitedUsers.contains(currentUserId)
                        // A private room admits only users already present, the owner, moderators
                        // and invitees.
                        if (preRoom.isPrivate && !isMember && !isOwnerOrMod && !isInvited) {
                            _joinError.value = L("Bu oda kilitli · girmek için davet gerekli")
                            _isLoading.value = false
                            return@launch
                        }
                    }
                }

                val result = roomRepository.joinRoom(roomId, currentUserId, currentUsername, isAdmin)
                // A false result covers both a full room and any other repository failure, so one
                // message serves both.
                if (!result) {
                    _joinError.value = L("Oda dolu veya bir hata oluştu")
                    _isLoading.value = false
                    return@launch
                }
                hasJoinedRoom = true

                // Ensure room is loaded before observing session
                loadRoom(roomId)
                observeUserSession(roomId)

                if (!isCreator) {
                    // Student: in the room, but NOT speaking.
                    _isInRoom.value = false
                    _timeRemaining.value = 0
                } else {
                    // Creator: in the room and speaking from the start.
                    isCreatorInitializing = true
                    _isInRoom.value = true
                    // The creator starts with 2000 units of speaking time. The same figure is
                    // written to the session only if moveToActiveRoom succeeds.
                    _timeRemaining.value = Constants.DEFAULT_SESSION_TIME
                    // Errors from the rewards call are swallowed, so they never stop the creator's
                    // join.
                    runCatching { rewardsRepository.speak(roomId, newRequestId(), false) }
                    roomRepository.moveToActiveRoom(roomId, currentUserId, currentUsername)
                        .let { success ->
                            if (!success) {
                                // On failure the creator is rolled back to the listener state: not
                                // speaking, zero time, and a notice to retry with the mic button.
                                isCreatorInitializing = false
                                _isInRoom.value = false
                                _timeRemaining.value = 0
                                _roomNotification.value = L("Sese çıkılamadı · mikrofon düğmesiyle tekrar dene")
                            } else {
                                // Yaratıcı için 2000 konuşma süresi yaz ve mikrofonu aç.
                                roomRepository.updateSessionTime(roomId, currentUserId, Constants.DEFAULT_SESSION_TIME)
                                _isMicEnabled.value = true
                                roomRepository.updateMicStatus(roomId, currentUserId, true)
                            }
                        }

                    // Observation runs in its own coroutine, which receives its own scope, so it
                    // does not hold up the connection and timer steps below.
                    viewModelScope.launch { observeRoomSession(this) }
                }

                // Creators and listeners reach this point only after a successful repository join.
                // The connection goes to the caller before the timer starts.
                val connection = liveKitService.roomConnection(roomId)
                onConnectionReady(connection)

                startTimer()
                startReactionListener(roomId)
            } catch (e: BackendException) {
                _joinError.value = e.message
            } catch (e: Exception) {
                _joinError.value = L("Bağlantı hatası: {0}", e.message)
            }
            // Reached after success or a caught error. The early returns clear the loading flag
            // themselves.
            _isLoading.value = false
        }
    }

    /*
     * Holds the state for one room's detail screen in MutableStateFlows that are fed by RoomRepository
     * and AdminRepository streams. loadRoom starts the message and session observers, then collects
     * the room document; each room emission sets _isInRoom and rebuilds the participant and listener
     * lists. Incoming messages are filtered by join time, capped at thirty, and counted as unread
     * against a baseline that markMessagesRead resets. The participant rebuild reads shared state kept
     * elsewhere in the class (_isInRoom, _isMicEnabled, _timeRemaining, _isGhost, _permModerators), so
     * those values should be current before a room emission arrives.
     */

    private var ghostsJob: Job? = null

    private var ownGhostJob: Job? = null

    /**
     * Watches the current user's ghost session for this room.
     */
    internal fun watchOwnGhost(roomId: String) {
        // Only one collector runs per ViewModel, so the roomId of the first call stays in use and
        // later calls with another room return here.
        if (ownGhostJob != null) return
        ownGhostJob =
            viewModelScope.launch {
                // The flag is true only when the session belongs to this user, is marked ghost and
                // points at this room; a null session clears it.
                adminRepository.observeGhost(currentUserId).collect { ghost ->
                    _isGhost.value =
                        ghost != null &&
                            ghost.userId == currentUserId &&
                            ghost.ghostMode &&
                            ghost.roomId == roomId
                }
            }
    }

    /**
     * Start watching ghost users for this room (admin > 0 only).
     */
    internal fun watchGhosts(roomId: String) {
        // isSuperAdmin is read once at launch, so a later change of admin level does not change
        // the scope of the running query.
        if (_adminLevel.value < 1 || ghostsJob != null) return
        ghostsJob =
            viewModelScope.launch {
                adminRepository
                    .observeGhosts(
                        isSuperAdmin = _adminLevel.value == 2,
                        roomId = roomId,
                    ).collect(GhostsCollector(this@RoomDetailViewModel))
            }
    }

    // Message notification tracking: ids of the messages in the previous emission.
    private var seenMessageIds: Set<String> = emptySet()

    /**
     * Stays false until the first message emission, which sets the unread baseline instead of
     * counting.
     */
    private var initialMessageLoadDone = false

    // Listens to room messages
    private var messagesJob: Job? = null

    private fun loadRoom(roomId: String) {
        observeRoomMessages(roomId)
        observeRoomSessions(roomId)
        viewModelScope.launch {
            // Every emission of the room document, including a null one, replaces _room (see
            // LoadRoomCollector).
            roomRepository.getRoomById(roomId).collect(LoadRoomCollector(this@RoomDetailViewModel, this))
        }
    }

    private fun observeRoomMessages(roomId: String) {
        // Cancels any earlier collector so that only one message stream writes _messages.
        messagesJob?.cancel()
        messagesJob =
            viewModelScope.launch {
                roomRepository.observeRoomMessages(roomId).collect { rawMessages ->
                    updateMessages(rawMessages)
                }
            }
    }

    /** Process a fresh list of messages. */
    internal fun updateMessages(rawMessages: List<RoomMessage>) {
        // Filter out messages from before this user joined the room
        val filtered =
            if (joinTimestamp != null) {
                // Only whole seconds are compared, so a message sent in the same second as the
                // join is kept.
                rawMessages.filter { msg ->
                    msg.timestamp.seconds >= joinTimestamp!!.seconds
                }
            } else {
                rawMessages
            }

        // Keep last 30 messages
        val latest = filtered.takeLast(30)
        _messages.value = latest

        // First load: set baseline to avoid false unread count
        if (!initialMessageLoadDone) {
            // For example, 12 messages on first load become the baseline and leave the unread
            // count at 0.
            seenMessageIds = latest.map { it.id }.toSet()
            initialMessageLoadDone = true
            return
        }

        // Calculate unread messages from ids missing in the previous list
        val newMessageCount = latest.count { it.id !in seenMessageIds }
        seenMessageIds = latest.map { it.id }.toSet()
        // For example, a new list holding 3 ids absent from the previous one grows unread by 3;
        // a list with no new ids changes nothing.
        if (newMessageCount > 0) {
            _unreadMessageCount.value += newMessageCount
        }
    }

    /**
     * Mark messages as read.
     */
    fun markMessagesRead() {
        // The messages now shown are already in the baseline, so only later ones count as unread.
        _unreadMessageCount.value = 0
    }

    /** Whether target user currently has an active voice mute in this room. */
    private fun voiceMutedIn(
        room: Room,
        uid: String,
    ): Boolean {
        // A missing entry yields 0, which is never later than now, so that user counts as not
        // muted; an expiry one minute ahead returns true.
        val expiresAtMillis = room.voiceMutes[uid]?.getMillis() ?: 0L
        return expiresAtMillis > nowMillis()
    }

    internal suspend fun loadParticipantsAndListeners(room: Room) {
        // Built locally and published only at the end, so observers never see a half-built list.
        val participantList = mutableListOf<RoomParticipant>()
        val listenerList = mutableListOf<RoomParticipant>()

        // Add current user as optimistic participant
        val currentUserParticipant =
            RoomParticipant(
                userId = currentUserId,
                username = currentUsername,
                isOnline = true,
                isSpeaking = _isMicEnabled.value,
                isLobbyUser = !_isInRoom.value,
                isCurrentSpeaker = false,
                remainingTime = _timeRemaining.value,
                isMuted = room.mutedUsers.contains(currentUserId) || myVoiceMuteUntil(room) != null,
                isPermanentHost = room.isPermanent && currentUserId in _permModerators.value,
            )

        // Only add current user to lists if not ghost
        if (!_isGhost.value) {
            // Inside the room the user is a participant; otherwise the user appears as a listener
            // from the lobby.
            if (_isInRoom.value) {
                participantList.add(currentUserParticipant)
            } else {
                listenerList.add(currentUserParticipant)
            }
        }

        // Other users in the room and in the lobby, excluding the current user
        val activeOtherUsers = room.currentUsers.filter { it != currentUserId }
        // Profiles for both groups are fetched together, and a user whose profile comes back null
        // is dropped from both lists.
        val lobbyOtherUsers = room.lobbyUsers.filter { it != currentUserId }

        // Fetch user profiles and remaining times concurrently per user
        val profileMap: Map<String, User> =
            coroutineScope {
                (activeOtherUsers + lobbyOtherUsers)
                    .map { userId -> async { userId to userRepository.getUserById(userId) } }
                    .awaitAll()
                    .mapNotNull { (userId, user) -> user?.let { userId to it } }
                    .toMap()
            }
        // Remaining seconds are fetched only for active users; lobby users always get 0.
        val fetchedSeconds: Map<String, Int> =
            coroutineScope {
                activeOtherUsers
                    .map { userId -> async { userId to (roomRepository.getUserSessionOnce(room.id, userId)?.remainingSeconds ?: 0) } }
                    .awaitAll()
                    .toMap()
            }

        // Add active users to participants list
        activeOtherUsers.forEach { userId ->
            profileMap[userId]?.let { user ->
                val estimatedTime = estimatedRemaining(userId) ?: fetchedSeconds[userId] ?: 0
                // The time comes from estimatedRemaining if it returns a value, then from the
                // fetched seconds, else 0; a user with no micStatusMap entry is shown as speaking.
                participantList.add(
                    RoomParticipant(
                        userId = user.uid,
                        username = user.username.ifBlank { L("Kullanıcı") },
                        isOnline = user.isOnline,
                        isSpeaking = room.micStatusMap[userId] ?: true,
                        isLobbyUser = false,
                        isCurrentSpeaker = false,
                        remainingTime = estimatedTime,
                        isMuted = room.mutedUsers.contains(user.uid) || voiceMutedIn(room, user.uid),
                        isPermanentHost = room.isPermanent && user.uid in _permModerators.value,
                    ),
                )
            }
        }

        // Add lobby users to listeners list
        lobbyOtherUsers.forEach { userId ->
            profileMap[userId]?.let { user ->
                listenerList.add(
                    RoomParticipant(
                        userId = user.uid,
                        username = user.username.ifBlank { L("Kullanıcı") },
                        isOnline = user.isOnline,
                        isSpeaking = false,
                        isLobbyUser = true,
                        isCurrentSpeaker = false,
                        remainingTime = 0,
                        isMuted = room.mutedUsers.contains(user.uid) || voiceMutedIn(room, user.uid),
                        isPermanentHost = room.isPermanent && user.uid in _permModerators.value,
                    ),
                )
            }
        }

        // Refresh remaining times; keep the current user's mic and speaking state
        val currentUserInParticipants = _participants.value.firstOrNull { it.userId == currentUserId }
        // The current user's entry is overwritten with the live mic state and timer, and the
        // speaking indicator stays on only if the previous list had the user speaking and the mic
        // is still enabled.
        _participants.value =
            participantList.map { participant ->
                if (participant.userId == currentUserId) {
                    participant.copy(
                        remainingTime = _timeRemaining.value,
                        isSpeaking = _isMicEnabled.value, // Current user's actual mic state
                        isCurrentSpeaker = currentUserInParticipants?.isSpeaking == true && _isMicEnabled.value, // Preserve speaking indicator
                    )
                } else {
                    // Update remaining time for other participants if available
                    val remainingTime = estimatedRemaining(participant.userId)
                    // Keeps the time set during the build when no estimate is returned.
                    if (remainingTime != null) {
                        participant.copy(remainingTime = remainingTime)
                    } else {
                        participant
                    }
                }
            }
        // Published after the participants, so the two flows update one after the other rather
        // than together.
        _listeners.value = listenerList.toList()
    }

    /*
     * Manages the joining side of a voice room: gating a join request, asking the rewards server
     * whether this speak is free, charged or refused, moving the user into the speakers list, and
     * opening the room's audio connection. The result of each step is written to private
     * MutableStateFlows, which the UI reads. A separate coroutine collects the room's session pushes
     * into sessionClocks and rewrites other speakers' remainingTime from them. The join steps run in a
     * fixed order: the cheap local checks first, then the ban, mute and block checks, then the paid
     * server call, then the backend move.
     */

    // Last pushed remaining seconds of a speaker and when that push arrived.
    internal class SessionClock(val seconds: Int, val at: TimeSource.Monotonic.ValueTimeMark)

    private var sessionsJob: Job? = null

    private fun observeRoomSessions(roomId: String) {
        // Cancelling the previous collector first means that calling this again for another room
        // never leaves two streams writing to sessionClocks.
        sessionsJob?.cancel()
        sessionsJob = viewModelScope.launch {
            // Every session in one batch gets the same time mark, so a speaker missing from a
            // later batch keeps its older clock.
            roomRepository.observeRoomSessions(roomId).collect { sessions ->
                val now = TimeSource.Monotonic.markNow()
                sessions.forEach { session ->
                    sessionClocks[session.userId] = SessionClock(session.remainingSeconds, now)
                }
                refreshOthersRemaining()
            }
        }
    }

    /**
     * Returns null for a user with no push yet, and the caller then keeps that participant's
     * current time. Example: a push of 300 seconds read 20 seconds later gives 300 - 12 = 288,
     * because the elapsed time is capped.
     */
    internal fun estimatedRemaining(userId: String): Int? {
        val clock = sessionClocks[userId] ?: return null
        // Time since the last push counts for at most 12 seconds
        val elapsed = clock.at.elapsedNow().inWholeSeconds
            .coerceAtMost(12L)
        // The floor of 0 keeps a stale clock from showing a negative countdown.
        return (clock.seconds - elapsed).toInt().coerceAtLeast(0)
    }

    /**
     * Only the countdowns of other active speakers are rewritten. The current user's own timer and
     * listeners are left alone.
     */
    internal fun refreshOthersRemaining() {
        var changed = false
        // The mapped list replaces the flow value only when at least one time changed, so an
        // unchanged push does not trigger a new emission.
        val next = _participants.value.map { p ->
            if (p.userId == currentUserId || p.isListener) return@map p
            val value = estimatedRemaining(p.userId)
            if (value == null || value == p.remainingTime) p
            else { changed = true; p.copy(remainingTime = value) }
        }
        if (changed) _participants.value = next
    }

    fun dismissPhoneRequired() { _phoneRequired.value = false }

    /**
     * Verification resumes the join without a charge, so a paid speak still stops at the charge
     * confirmation step.
     */
    fun onPhoneVerified() {
        phoneVerified = true
        _phoneRequired.value = false
        // The user wanted to come in: join now they're verified.
        joinVoiceChat()
    }

    /**
     * The ghost block, phone gate and voice block are checked synchronously before any coroutine
     * starts, and only the first gate that matches takes effect. Passing acceptCharge as true
     * repeats the server call after the user has confirmed a SpeakCharge.
     */
    fun joinVoiceChat(acceptCharge: Boolean = false) {
        // Ghost-blocked users: silent no-op.
        if (ghostBlocked()) return
        // Phone verification gate; admins skip it.
        if (AppFeatures.phoneRequired.value && !phoneVerified && _adminLevel.value < 1) {
            // Raising the prompt ends the join. onPhoneVerified calls joinVoiceChat again later.
            _phoneRequired.value = true
            return
        }
        // Any other voice block is shown as the join error.
        voiceBlockText()?.let { blocked ->
            _joinError.value = blocked
            return
        }
        // The ban, mute and block checks run in this coroutine against the current flow values,
        // before any server call is made.
        viewModelScope.launch {
            // Check if banned
            val banUntil = _bannedUntil.value
            if (banUntil != null && banUntil.millis > nowMillis()) {
                // Whole minutes are truncated and then 1 is added, so any remaining time counts as
                // a started minute. Example: 90 seconds left gives 90000 / 60000 = 1, plus 1 = 2
                // minutes.
                val remainingMinutes = ((banUntil.millis - nowMillis()) / (1000 * 60)).toInt() + 1
                _joinError.value = L("Ge\u00e7ici olarak banland\u0131n\u0131z. {0} dk sonra kalkacak.", remainingMinutes)
                return@launch
            }

            // Check if muted
            if (_room.value?.mutedUsers?.contains(currentUserId) == true) {
                _joinError.value = L("Bu odada sessize al\u0131nd\u0131n\u0131z")
                return@launch
            }

            // Check if blocked in this room
            if (_isBlockedInRoom.value) {
                _joinError.value = L("Bu odada engellendiniz")
                return@launch
            }

            // A fresh request id is created for each call, so a confirmed retry is sent as a
            // separate request.
            val roomId = currentRoomId ?: return@launch
            // The server decides: free speak, charged speak, or refusal.
            val outcome = rewardsRepository.speak(roomId, newRequestId(), acceptCharge)
            when (outcome) {
                is SpeakOutcome.Failed -> {
                    val message = outcome.message
                    // Messages that match the gold-shortage texts open the gold prompt. Any other
                    // failure is shown as a plain room notification.
                    if ("Yetersiz" in message || message.contains("enough gold", ignoreCase = true)) {
                        _goldNeeded.value = 1
                    } else {
                        _roomNotification.value = message
                    }
                    return@launch
                }
                is SpeakOutcome.NeedsCharge -> {
                    // No free speaks left: ask the user to confirm the charge.
                    _freeSpeaksLeft.value = 0
                    // The join stops here. The UI must call joinVoiceChat with acceptCharge set to
                    // true to go on.
                    _speakCharge.value = SpeakCharge(outcome.cost, outcome.freeLimit)
                    return@launch
                }
                is SpeakOutcome.Allowed -> {
                    _freeSpeaksLeft.value = outcome.freeRemaining
                    // A new balance is written only when gold was spent. A free speak shows the
                    // count only when 1 to 3 free speaks are left.
                    if (outcome.charged > 0) {
                        _goldAmount.value = outcome.goldBalance
                        _roomNotification.value = L("Sese \u00e7\u0131kt\u0131n \u00b7 {0} alt\u0131n harcand\u0131", outcome.charged)
                    } else if (outcome.freeRemaining in 1..3) {
                        _roomNotification.value = L("Bug\u00fcn {0} \u00fccretsiz sese \u00e7\u0131kma hakk\u0131n kald\u0131", outcome.freeRemaining)
                    }
                }
            }

            // Premium users get 500 seconds (8min 20s) instead of 300 (5min)
            val timeToSet = if (_isPremium.value) Constants.SPEAKER_SESSION_TIME_PREMIUM else Constants.SPEAKER_SESSION_TIME

            // These flags are set optimistically before the backend confirms the move. The failure
            // branch below undoes all of them.
            _timeRemaining.value = timeToSet
            _isInRoom.value = true
            _isMicEnabled.value = true // Auto open mic

            // Move to speakers list (locally)
            moveFromListenersToParticipants()

            // Backend call to register user as speaker
            val serverRid = currentRoomId ?: return@launch
            // Both a false result and a missing room id after the server speak leave the user as a
            // speaker locally, but only a false result triggers the revert.
            val success = roomRepository.moveToActiveRoom(serverRid, currentUserId, currentUsername)
            if (!success) {
                // Revert UI state if backend failed
                _isInRoom.value = false
                _timeRemaining.value = 0
                _isMicEnabled.value = false
                moveFromParticipantsToListeners()
                _roomNotification.value = L("Sese \u00e7\u0131k\u0131lamad\u0131, tekrar dene")
            } else {
                // Per-session speaking time.
                roomRepository.updateSessionTime(serverRid, currentUserId, timeToSet)
                // The session time and mic state are written only after a successful move, so a
                // failed join leaves no session record behind.
                roomRepository.updateMicStatus(serverRid, currentUserId, true)
                // Open the room's audio connection
                try {
                    // A new Connection object is published each time, which lets clearReconnect
                    // tell separate requests apart. A failure here keeps the speaker state and
                    // only shows a notification.
                    _reconnect.value = liveKitService.roomConnection(serverRid)
                } catch (e: Exception) {
                    _roomNotification.value = L("Ses ba\u011flant\u0131s\u0131 yenilenemedi, odadan \u00e7\u0131k\u0131p tekrar gir")
                }
            }
        }
    }

    /**
     * The identity check clears the request only if it is still the one the UI handled, so a newer
     * reconnect published in the meantime is kept.
     */
    fun clearReconnect(handled: LiveKitService.Connection) {
        if (_reconnect.value === handled) _reconnect.value = null
    }

    /**
     * True when the user is kicked, blocked in this room, or banned with an expiry still in the
     * future. With no ban entry, 0 is used, which never counts as active.
     */
    internal fun removedByModeration(room: Room): Boolean =
        currentUserId in room.kickedUsers ||
            currentUserId in room.roomBlockedUsers ||
            (room.roomBans[currentUserId]?.millis ?: 0L) > nowMillis()

    /*
     * Holds one room screen's UI state in state flows (speaker and listener lists, mic, in-room flag,
     * timer, admin level, errors and short notices) and changes voice seats through the room
     * repository and the voice service. After a connection drop, rejoinAfterDrop limits how often
     * automatic rejoins happen, rejoins through the repository, and then either calls joinVoiceChat
     * for the room owner or fetches a fresh voice connection into _reconnect for everyone else.
     * Leaving the voice seat updates the local lists first and the repository second. Reconnect
     * requests do nothing when currentRoomId is null or the user left voluntarily.
     */

    /**
     * Holds the running rejoin coroutine; while it is active, further rejoin and network-return
     * calls return early, so only one rejoin runs at a time.
     */
    private var rejoinJob: Job? = null

    internal fun rejoinAfterDrop(room: Room) {
        // A rejoin already in flight wins; a drop during it is ignored and not counted toward the
        // limit.
        if (rejoinJob?.isActive == true) return
        val now = nowMillis()
        // Son 5 dakikada en fazla 3 otomatik geri katılım
        while (recentRejoins.isNotEmpty() && now - recentRejoins.first() > 300_000L) {
            recentRejoins.removeFirst()
        }
        // Example: rejoins at 0 s, 60 s and 120 s; a drop at 200 s finds three entries inside five
        // minutes and ends with the error, while a drop at 310 s first removes the 0 s entry,
        // leaving two, and is allowed.
        if (recentRejoins.size >= 3) {
            _joinError.value = L("Bağlantın sık koptuğu için odadan çıktın")
            return
        }
        // The attempt is counted before it runs, so failed rejoins also use up the limit.
        recentRejoins.addLast(now)
        // Read before the coroutine clears _isInRoom, so the notice below can still tell whether
        // the user held a voice seat before the drop.
        val wasSpeaker = _isInRoom.value
        hasSeenSelfInRoom = false
        rejoinJob = viewModelScope.launch {
            _isInRoom.value = false
            _isMicEnabled.value = false
            _timeRemaining.value = 0
            // An exception from joinRoom is treated the same as a false result.
            val rejoined = runCatching {
                roomRepository.joinRoom(
                    room.id,
                    currentUserId,
                    currentUsername,
                    _adminLevel.value >= 1,
                )
            }.getOrDefault(false)
            if (!rejoined) {
                _joinError.value = L("Bağlantın koptuğu için odadan çıktın")
                return@launch
            }
            // The owner goes straight back to voice; other users rejoin without a seat and only
            // get a fresh voice connection.
            if (room.ownerId == currentUserId) {
                joinVoiceChat()
                _roomNotification.value = L("Bağlantın geri geldi · sese döndün")
                return@launch
            }
            requestReconnect()
            _roomNotification.value = L(
                if (wasSpeaker) "Bağlantın koptu · odaya dinleyici olarak döndün"
                else "Bağlantın geri geldi"
            )
        }
    }

    /**
     * Unlike requestReconnect, a failed fetch here is ignored without a notice, and nothing
     * happens while a rejoin runs, because that rejoin fetches its own connection.
     */
    fun reconnectAfterNetworkReturn() {
        val roomId = currentRoomId
        if (roomId != null && !hasLeftVoluntarily) {
            if (rejoinJob?.isActive == true) return
            viewModelScope.launch {
                runCatching { liveKitService.roomConnection(roomId) }
                    .onSuccess { _reconnect.value = it }
            }
        }
    }

    fun requestReconnect() {
        val roomId = currentRoomId
        if (roomId == null || hasLeftVoluntarily) return
        viewModelScope.launch {
            runCatching { liveKitService.roomConnection(roomId) }
                .onSuccess { _reconnect.value = it }
                .onFailure {
                    _roomNotification.value = L("Ses bağlantısı yenilenemedi, odadan çıkıp tekrar gir")
                }
        }
    }

    /**
     * Local state changes first, so the UI updates even when no room is set and the repository
     * calls are skipped.
     */
    fun leaveVoiceChat() {
        viewModelScope.launch {
            _isInRoom.value = false
            _isMicEnabled.value = false
            _timeRemaining.value = 0
            moveFromParticipantsToListeners()
            val roomId = currentRoomId ?: return@launch
            roomRepository.moveToLobby(roomId, currentUserId)
            roomRepository.updateSessionTime(roomId, currentUserId, 0)
            roomRepository.updateMicStatus(roomId, currentUserId, false)
        }
    }

    /**
     * Reuses the user's listener entry when there is one, keeping its other fields but clearing
     * speaking and hand-raise; otherwise it builds a new entry from the current name and timer.
     */
    private fun moveFromListenersToParticipants() {
        val self = _listeners.value.firstOrNull { it.userId == currentUserId }
        if (self != null) {
            _participants.value =
                (_participants.value + self.copy(isSpeaking = false, isHandRaised = false)).toList()
            _listeners.value = _listeners.value.filter { it.userId != currentUserId }.toList()
            return
        }
        // Prevents a duplicate speaker entry.
        if (_participants.value.any { it.userId == currentUserId }) return
        val newParticipant = RoomParticipant(
            currentUserId,
            currentUsername,
            true,
            false,
            false,
            false,
            remainingTime = _timeRemaining.value,
        )
        _participants.value = (_participants.value + newParticipant).toList()
    }

    /**
     * Does nothing when the user has no participant entry, so calling it twice is harmless.
     */
    internal fun moveFromParticipantsToListeners() {
        val self = _participants.value.firstOrNull { it.userId == currentUserId }
        if (self != null) {
            _listeners.value =
                (_listeners.value + self.copy(isSpeaking = false, isHandRaised = false)).toList()
            _participants.value = _participants.value.filter { it.userId != currentUserId }.toList()
        }
    }

    /*
     * Holds the state of one room screen as StateFlows: the room, a notification text, the reply
     * target, reactions, invites made in this session and the banned list. Permission checks read the
     * current room value and currentUserId. Each action checks permission synchronously, then launches
     * in viewModelScope, needs currentRoomId to be set, calls RoomRepository and reports the outcome
     * through the notification flow. Reactions come from one collector job, which is replaced on
     * restart, and banned names are resolved through a local cache.
     */

    private var reactionsJob: Job? = null

    private var lastReactionAt = 0L

    /** Mesajı üzerinde yanıtlanacak olarak işaretle veya halihazırdakini iptal et. */
    fun setReplyTo(msg: RoomMessage?) { _replyTo.value = msg }

    /** Sohbet yönetimi — yalnız sahip veya mod. */
    private fun canManageChat(): Boolean {
        // With no room loaded, management is always denied.
        val r = _room.value ?: return false
        return r.ownerId == currentUserId || currentUserId in r.moderators
    }

    fun pinMessage(message: RoomMessage?) {
        // Checked against the room at call time, before the coroutine starts.
        if (!canManageChat()) return
        viewModelScope.launch {
            val rid = currentRoomId ?: return@launch
            val ok = roomRepository.pinMessage(rid, message)
            // A failure message takes priority; on success a null message means the pin was
            // removed.
            _roomNotification.value = when {
                !ok -> L("İşlem yapılamadı, tekrar dene")
                message == null -> L("Sabitleme kaldırıldı")
                else -> L("Mesaj sabitlendi 📌")
            }
        }
    }

    /** Mesaj silme — yalnız yazar kendi mesajını veya sahip/mod silebilir.
     *  Silinen mesaj sabitteyse sabit da temizlenir. */
    fun deleteMessage(message: RoomMessage) {
        // Kalıcı moderatörler, sahip/mod olmadıkları odada da mesaj silebilir.
        // Normal yetki (sahip/mod) ve yazar yolu korunur.
        if (message.userId != currentUserId && !canManageChat() && isPermModeratorHere()) {
            // Reached only by non-authors without owner or moderator rights for whom
            // isPermModeratorHere holds; the direct repository delete is skipped.
            permModAction("delete_message", messageId = message.id)
            return
        }
        // Any other non-author without rights is ignored silently, with no notification.
        if (message.userId != currentUserId && !canManageChat()) return
        viewModelScope.launch {
            val rid = currentRoomId ?: return@launch
            val ok = roomRepository.deleteMessage(rid, message.id)
            if (ok) {
                // Runs only after a successful delete and matches the pinned map's "id" entry
                // against the deleted message id.
                val pinnedId = _room.value?.pinnedMessage?.get("id")
                // Rights are checked again, so an author without rights who deletes their own
                // pinned message leaves the pin in place; the unpin result is ignored.
                if (pinnedId == message.id && canManageChat()) roomRepository.pinMessage(rid, null)
            } else {
                _roomNotification.value = L("Mesaj silinemedi")
            }
        }
    }


    /** Tepki dinlemeyi başlat/yeniden başlat. */
    private fun startReactionListener(roomId: String) {
        // Cancelling first keeps a single collector, so reactions are not appended twice.
        reactionsJob?.cancel()
        reactionsJob = viewModelScope.launch {
            // Each emitted reaction is appended, and restarting the listener does not clear
            // earlier entries.
            roomRepository.observeReactions(roomId).collect { reaction ->
                _reactions.value = _reactions.value + reaction
            }
        }
    }

    /** Tepki gönder — kısıtlı kullanıcı engellenir; 700 ms bekleme süresi. */
    fun sendReaction(emoji: String) {
        if (ghostBlocked()) return
        val now = nowMillis()
        // Example: last accepted at 1000, a call at 1500 gives 500 < 700 and is dropped, while one
        // at 1700 is accepted.
        if (now - lastReactionAt < 700) return
        // The timestamp is updated before launch, so the cooldown starts even if no room id is
        // set.
        lastReactionAt = now
        viewModelScope.launch {
            val rid = currentRoomId ?: return@launch
            roomRepository.sendReaction(rid, currentUserId, emoji)
        }
    }


    /** Bir arkadaşı odaya davet et. Başarıda takip listesine al ve
     *  dönen notu geri bildirim olarak göster. */
    fun inviteFriend(friendId: String) {
        if (ghostBlocked()) return
        // Only successful invites are recorded, so a failed invite can be retried.
        if (friendId in _invitedNow.value) return
        viewModelScope.launch {
            val rid = currentRoomId ?: return@launch
            roomRepository.inviteToRoom(rid, friendId)
                .onSuccess { note ->
                    _invitedNow.value = _invitedNow.value + friendId
                    // The note returned by the repository is shown as it is.
                    _roomNotification.value = note
                }
                .onFailure {
                    // The exception's own message is preferred over the generic text.
                    _roomNotification.value = it.message ?: L("Davet gönderilemedi")
                }
        }
    }


    /**
     * Rebuilds the banned list from the room's kickedUsers, only for the owner or moderators;
     * names are resolved through bannedNames.
     */
    internal suspend fun refreshBans(room: Room) {
        // Sahip veya mod görsün; diğerleri boş liste alır.
        val isMgmt = room.ownerId == currentUserId || currentUserId in room.moderators
        val uids = room.kickedUsers
        // An empty kick list and a non-manager viewer both end with an empty list.
        if (uids.isEmpty() || !isMgmt) {
            _bannedUsers.value = emptyList()
            return
        }
        // Önbellekte yoksa kullanıcı adı sırayla çekilir.
        val list = uids.map { uid ->
            val name = bannedNames[uid] ?: run {
                // Uncached uids are looked up one at a time; a missing or blank username falls
                // back and is cached too, so it is not fetched again.
                val u = userRepository.getUserByIdSuspend(uid)
                (u?.username?.takeIf { it.isNotBlank() } ?: L("Kullanıcı")).also {
                    bannedNames[uid] = it
                }
            }
            BannedUser(uid, name)
        }
        // Published once all names are resolved, in kickedUsers order.
        _bannedUsers.value = list
    }

    /*
     * Holds the state of one room screen as flows the UI observes, and turns user actions into local
     * state changes followed by repository calls. These actions are chatting, toggling the microphone,
     * unbanning and extending time. Most actions first check or update local flows synchronously, then
     * launch a coroutine in viewModelScope for the remote call, so the UI reacts before the server
     * answers. Results and failures from those calls reach the UI through the single notification
     * flow. Work keyed to the room needs currentRoomId; when it is null, the launched work returns
     * without calling the repository.
     */

    /** Kullanıcının oda yasağını kaldırır; başarılıysa yasaklılar listesinden çıkarır. */
    fun unbanFromRoom(targetUserId: String) {
        viewModelScope.launch {
            // The room id is read when the coroutine runs, not when unbanFromRoom is called.
            val rid = currentRoomId ?: return@launch
            // The user is filtered out locally only on success, so a failed call leaves the list
            // unchanged.
            roomRepository.unbanFromRoom(rid, targetUserId).fold(
                onSuccess = { msg ->
                    _bannedUsers.value = _bannedUsers.value.filter { it.userId != targetUserId }
                    _roomNotification.value = msg
                },
                onFailure = { e ->
                    _roomNotification.value = e.message ?: L("İşlem yapılamadı")
                }
            )
        }
    }

    /** Bitiş zamanını (ms) okunabilir kalan süre metnine çevirir. */
    internal fun remainingLabel(untilMillis: Long): String {
        // Integer division truncates, and coerceAtLeast(1) lifts zero or negative results to 1, so
        // 30 seconds left or an already past time both give 1 minute.
        val minutes = ((untilMillis - nowMillis()) / 60_000L).coerceAtLeast(1)
        return when {
            minutes < 60 -> L("{0} dk", minutes)
            // Hours and days round up: 90 minutes gives (90 + 59) / 60 = 2, and 2881 minutes gives
            // (2881 + 1439) / 1440 = 3.
            minutes < 1_440 -> L("{0} saat", (minutes + 59) / 60)
            else -> L("{0} gün", (minutes + 1_439) / 1_440)
        }
    }

    /**
     * Returns true only when the send passes the local checks; the repository call runs later, and
     * its outcome does not change the return value.
     */
    fun sendMessage(message: String): Boolean {
        if (ghostBlocked()) return false
        refreshBlocks() // engel durumunu tazele
        _chatBlock.value?.let {
            _roomNotification.value = it
            return false
        }
        // Susturulmuşsa veya banlıysa sessizce yut.
        if (_room.value?.mutedUsers?.contains(currentUserId) == true) return false
        // Like the mute check above, this returns false with no notification, unlike the chat
        // block branch.
        if (_bannedUntil.value?.let { getMillis(it) > nowMillis() } == true) return false
        // Kalan bekleme süresi varken mesaj gitmiyor.
        if (!chatCooldown.tryConsume(exempt = _room.value?.ownerId == currentUserId)) return false
        viewModelScope.launch {
            val rid = currentRoomId ?: return@launch
            // The reply target is read and cleared inside the coroutine before sending, so the
            // next message does not reuse it.
            val reply = _replyTo.value
            _replyTo.value = null
            roomRepository.sendMessageToRoom(rid, RoomMessage(
                roomId = rid, userId = currentUserId,
                username = currentUsername,
                message = message,
                timestamp = dev.gitlive.firebase.firestore.Timestamp.now(),
                replyToId = reply?.id ?: "",
                replyToUsername = reply?.username ?: "",
                replyToText = reply?.message?.take(120) ?: ""
            ))
        }
        return true
    }

    fun toggleMicrophone() {
        // Ignored until the user is in the room; a muted user cannot change the mic either.
        if (!_isInRoom.value) return
        val room = _room.value
        // Susturulmuşsa mic asla açılmıyor — sessizce yok say
        if (room?.mutedUsers?.contains(currentUserId) == true) return
        // Local state flips first; the repository is then sent the value read when the coroutine
        // runs.
        _isMicEnabled.value = !_isMicEnabled.value

        // Update participant data
        val updatedParticipants = _participants.value.map { participant ->
            if (participant.userId == currentUserId) {
                participant.copy(isMicEnabled = _isMicEnabled.value)
            } else {
                participant
            }
        }
        // The new participant list is built from the already flipped value, so the list and the
        // mic flag agree.
        _participants.value = updatedParticipants

        // Update in Firebase
        currentRoomId?.let { roomId ->
            viewModelScope.launch {
                // Launched only when a room id is set; otherwise the change stays local.
                roomRepository.updateMicStatus(roomId, currentUserId, _isMicEnabled.value)
            }
        }
    }

    /**
     * Updates the local participant's speaking state. Gated on `_isInRoom`
     * and our mic toggle, so a muted mic never shows talking.
     */
    fun updateAudioActivity(isSpeaking: Boolean) {
        if (!_isInRoom.value) return
        _participants.value = _participants.value.map {
            // A participant shows as speaking only while the mic is enabled, so isSpeaking true
            // with the mic off stores false.
            if (it.userId == currentUserId) it.copy(isSpeaking = isSpeaking && _isMicEnabled.value) else it
        }
    }

    fun extendSession() {
        launchGuarded("extend_session") {
            // Yerel bakiye kontrolü; yetersizse sunucu hiç çağrılmıyor.
            // İstisna: ücretsiz uzatma hakkı varsa bakiye önemli değil.
            if (_freeExtendsLeft.value <= 0 && _goldAmount.value < GoldPrices.extendSession) {
                _goldNeeded.value = GoldPrices.extendSession
                return@launchGuarded
            }
            // Bakiye, sunucunun döndürdüğü değerle güncellenir.
            userRepository.spendGoldDetailed("EXTEND_SESSION").fold(
                onSuccess = { sr ->
                    _goldAmount.value = sr.goldBalance
                    val secs = if (_isPremium.value) 400 else 200
                    _timeRemaining.value += secs
                    _timeExtended.tryEmit(Unit)
                    listOfNotNull(currentRoomId).forEach { roomId ->
                        roomRepository.updateSessionTime(roomId, currentUserId, _timeRemaining.value)
                    }
                    _roomNotification.value = if (sr.free) {
                        // A free extension lowers the counter but never below zero; a paid
                        // extension sets it to 0.
                        _freeExtendsLeft.value = (_freeExtendsLeft.value - 1).coerceAtLeast(0)
                        L("Süren {0} dk uzatıldı · premium ücretsiz (bugün {1} hak kaldı)", secs / 60, _freeExtendsLeft.value)
                    } else { _freeExtendsLeft.value = 0; L("Süren {0} dk uzatıldı", secs / 60) }
                },
                onFailure = { e -> _roomNotification.value = e.message ?: L("Süre uzatılamadı, tekrar dene") }
            )
        }
    }

    /*
     * Holds the state of one room's detail screen and runs moderation, video-permission and seat-count
     * actions through the room, video and user repositories. Each action reads the current room id,
     * and seat actions also read the cached room snapshot. It then launches a coroutine in
     * viewModelScope and reports the outcome through a nullable notification message flow. Actions
     * with no room id set return early without effect.
     */

    // ── Medya / moderasyon yardımcıları ───────────────────────────────────────

    fun muteUser(targetUserId: String) {
        viewModelScope.launch {
            // The admin check runs before the room id is read, so an admin target is refused with
            // its own message even when no room is set.
            if (isProtectedAdmin(targetUserId)) return@launch
            val roomId = currentRoomId ?: return@launch
            val ok = roomRepository.muteUserInRoom(roomId, targetUserId)
            if (!ok) _roomNotification.value = L("Susturulamadı")
        }
    }

    fun unmuteUser(targetUserId: String) {
        viewModelScope.launch {
            currentRoomId?.let { roomRepository.unmuteUserInRoom(it, targetUserId) }
        }
    }

    fun acceptVideoTerms(onDone: (Boolean) -> Unit) {
        viewModelScope.launch {
            // requestReconnect is called before onDone(true), so the caller is notified only after
            // it.
            roomVideoRepository.acceptTerms()
                .onSuccess { requestReconnect(); onDone(true) }
                .onFailure {
                    _roomNotification.value = it.message ?: L("Kurallar kaydedilemedi")
                    onDone(false)
                }
        }
    }

    fun setCamera(userId: String, allow: Boolean) {
        // The room id is captured before launching, so a later room change does not redirect this
        // request.
        val roomId = currentRoomId ?: return
        viewModelScope.launch {
            roomVideoRepository.setCamera(roomId, userId, allow)
                .onSuccess { _roomNotification.value = it }
                .onFailure { _roomNotification.value = it.message ?: L("Kamera izni değiştirilemedi") }
        }
    }

    /** Koltuk sayısını anlık değiştirir (1–10). Sonucu onDone'a iletir. */
    fun setCapacity(capacity: Int, onDone: (Boolean) -> Unit) {
        val roomId = currentRoomId ?: return onDone(false)
        val current = _room.value ?: return onDone(false)
        // Capacity must be within 1..10 and at least the seated user count. For example, with 4
        // users, asking for 3 calls onDone(false) at once with no repository call.
        if (capacity !in 1..10 || capacity < current.currentUsers.size) return onDone(false)
        viewModelScope.launch {
            val ok = roomRepository.updateCapacity(roomId, capacity)
            _roomNotification.value = if (ok) L("Koltuk sayısı {0} oldu", capacity) else L("Kaydedilemedi, tekrar dene")
            onDone(ok)
        }
    }

    /** Odadan bir koltuk kaldırır (yalnızca oda sahibi veya moderatör). */
    fun removeSeat() {
        val roomId = currentRoomId ?: return
        val current = _room.value ?: return
        // Only the owner or a listed moderator gets past this check; anyone else returns with no
        // message.
        if (current.ownerId != currentUserId && !current.moderators.contains(currentUserId)) return
        if (current.isPermanent) return            // kalıcı odada koltuk kaldırılmaz
        val newCap = current.capacity - 1
        // With capacity 3 and 3 seated users, newCap is 2, which is less than 3, so nothing is
        // sent.
        if (newCap < 1 || newCap < current.currentUsers.size) return
        viewModelScope.launch {
            val ok = roomRepository.updateCapacity(roomId, newCap)
            if (!ok) _roomNotification.value = L("Koltuk kaldırılamadı")
        }
    }

    private suspend fun isProtectedAdmin(targetUserId: String): Boolean {
        // A failed lookup or missing user counts as not protected, so the action goes ahead.
        val target = runCatching { userRepository.getUserByIdSuspend(targetUserId) }.getOrNull()
            ?: return false
        if (target.isAdmin) {
            _roomNotification.value = L("Yöneticiye oda içinde bu işlem uygulanamaz")
            return true
        }
        return false
    }

    /*
     * Holds the state of one open room as private flows for the room, participants, listeners, gold
     * balance, notification text and gold shortfall. It exposes actions that change the room through
     * two repositories. Each action reads currentRoomId and the cached room, then checks ownership,
     * moderator status and gold locally before calling a repository in viewModelScope. Results go to
     * _roomNotification as text, to _goldAmount as the returned balance, or to _goldNeeded as the
     * missing amount.
     */

    fun updateRoomSettings(
        name: String,
        description: String,
        capacity: Int,
        locked: Boolean,
        onDone: (Boolean) -> Unit
    ) {
        viewModelScope.launch {
            val roomId = currentRoomId ?: return@launch onDone(false)
            val room = _room.value ?: return@launch onDone(false)
            // Ownership gates only the camera clearing and the settings step, while renaming is
            // not gated here.
            val isOwner = room.ownerId == currentUserId

            // Gizli oda owner tarafından herkese açılıyorsa önce kameraları kapat
            if (room.isPrivate && !locked && isOwner) {
                // This runs before any other change, so a failure here leaves the name and
                // settings untouched.
                val cleared = roomVideoRepository.clear(roomId)
                cleared.exceptionOrNull()?.let { e ->
                    _roomNotification.value = e.message ?: L("Kameralar kapatılamadı")
                    return@launch onDone(false)
                }
            }

            // 1) Ad değiştiyse: altın ister
            if (name != room.name) {
                // The check uses only the cached balance. For example, with a balance of 40 and a
                // price of 50, _goldNeeded becomes 50 and onDone gets false without any repository
                // call.
                if (_goldAmount.value < GoldPrices.renameRoom) {
                    _goldNeeded.value = GoldPrices.renameRoom
                    return@launch onDone(false)
                }
                // The return inside onFailure ends the whole coroutine, so onSuccess and the later
                // steps never run after a failed rename.
                roomRepository.renameRoom(roomId, name)
                    .onFailure { e ->
                        _roomNotification.value = e.message ?: L("Oda adı değiştirilemedi"); return@launch onDone(false)
                    }
                    .onSuccess { remaining ->
                        _goldAmount.value = remaining
                    }
            }

            // 2) Diğer ayarlar (açıklama, kapasite, gizlilik) sadece oda SAHİBİNE açık
            val settingsChanged = description != room.description ||
                capacity != room.capacity ||
                locked != room.isPrivate
            // A non-owner's changes to description, capacity or lock skip this save without any
            // error.
            if (isOwner && settingsChanged) {
                val ok = roomRepository.updateRoomSettings(
                    roomId = roomId,
                    description = description,
                    capacity = capacity,
                    locked = locked
                )
                // Stopping here keeps any rename already applied in step 1.
                if (!ok) {
                    _roomNotification.value = L("Kaydedilemedi, tekrar dene")
                    return@launch onDone(false)
                }
            }

            // 3) Bildirim: yapılan işe göre
            _roomNotification.value = when {
                // Only one message is shown, and a rename takes priority over a lock change.
                name != room.name -> L("Oda adı değişti (-{0} altın)", GoldPrices.renameRoom)
                locked != room.isPrivate -> if (locked) L("Oda kilitlendi 🔒 Yalnız davetliler girebilir") else L("Oda herkese açıldı")
                else -> L("Oda ayarları kaydedildi")
            }
            onDone(true)
        }
    }

    /** Oda temasını değiştir (premium temalar altın ister). Yalnız owner/moderatör. */
    fun setRoomTheme(theme: Int, onDone: (Boolean) -> Unit = {}) {
        // These early returns happen before launching, so onDone runs synchronously on the
        // caller's thread.
        val roomId = currentRoomId ?: return onDone(false)
        val room = _room.value ?: return onDone(false)
        // The owner is always allowed, but moderators count only when the room is not permanent.
        val isMod = currentUserId in room.moderators && !room.isPermanent
        if (room.ownerId != currentUserId && !isMod) return onDone(false)
        // Tema 6 ve üstüyse altın ister; diğer temalar ücretsiz
        val goldCost = if (theme >= 6) {
            GoldPrices.roomTheme
        } else 0
        // Free themes skip the balance check even at zero gold.
        if (goldCost > 0 && _goldAmount.value < goldCost) {
            _goldNeeded.value = goldCost
            return onDone(false)
        }
        viewModelScope.launch {
            val res = roomRepository.setRoomTheme(roomId, theme)
            if (res.isSuccess) {
                // The returned balance replaces the local one even when the theme was free.
                _goldAmount.value = res.getOrThrow()
                _roomNotification.value = if (goldCost > 0)
                    L("Oda teması değişti (-{0} altın)", goldCost) else L("Oda teması değişti")
                onDone(true)
            }
            // A Result is either success or failure, so exactly one of the two branches calls
            // onDone.
            res.exceptionOrNull()?.let { e ->
                _roomNotification.value = e.message ?: L("Kaydedilemedi, tekrar dene")
                onDone(false)
            }
        }
    }

    /** Odaya özel moderatör ata/al. */
    fun setModerator(targetUserId: String, targetUsername: String, enabled: Boolean) {
        viewModelScope.launch {
            val roomId = currentRoomId ?: return@launch
            // Only the message depends on this result, and no local moderator list is changed.
            val ok = roomRepository.setModerator(roomId, targetUserId, enabled)
            _roomNotification.value = when {
                !ok -> L("İşlem yapılamadı, tekrar dene")
                enabled -> L("{0} artık moderatör 🛡️", targetUsername)
                else -> L("{0} moderatörlükten alındı", targetUsername)
            }
        }
    }

    fun moveParticipantToListeners(targetUserId: String) {
        viewModelScope.launch {
            if (isProtectedAdmin(targetUserId)) return@launch
            val roomId = currentRoomId
            // Without a room id the server call is skipped, but the local move below still
            // happens.
            if (roomId != null) roomRepository.moveToLobby(roomId, targetUserId)
            // Only a user already in the local participant list is moved, and an unknown id
            // changes nothing locally.
            val p = _participants.value.firstOrNull { it.userId == targetUserId }
            if (p != null) {
                _participants.value = _participants.value.filter { it.userId != targetUserId }
                // The copy is appended without checking whether the user is already a listener.
                _listeners.value = _listeners.value + p.copy(isSpeaking = false, isListener = true)
            }
        }
    }

    /*
     * Backs a room screen by forwarding block, unblock, report, gold and gift actions to repositories
     * and by scheduling incoming gift animations. Most actions read currentRoomId: block, unblock and
     * mute are skipped when it is null, while report and gift send an empty room id. Gifts flow from
     * startGiftListener into enqueueGift, which trims the queue and calls pumpGifts. Each started
     * animation removes itself after a delay and pumps again, so at most two play at once.
     */

    private var giftListener: Job? = null

    fun blockUserInRoom(targetUserId: String) {
      viewModelScope.launch {
        // When isProtectedAdmin returns true, the block is dropped without telling the caller.
        if (isProtectedAdmin(targetUserId)) return@launch
        currentRoomId?.let { roomId -> roomRepository.blockUserInRoom(roomId, targetUserId) }
      }
    }

    fun unblockUserInRoom(targetUserId: String) {
      viewModelScope.launch {
        currentRoomId?.let { roomId -> roomRepository.unblockUserInRoom(roomId, targetUserId) }
      }
    }

    fun reportUser(
        targetUserId: String,
        isPrivateRoom: Boolean = false,
        onResult: (String) -> Unit
    ) {
      viewModelScope.launch {
        // With no room set, the report still goes out with an empty room id.
        val result = moderationRepository.reportInRoom(targetUserId, currentRoomId ?: "", isPrivateRoom)
        val message = result.fold(
            onSuccess = { it },
            onFailure = { it.message ?: L("Raporlama başarısız") }
        )
        // Only a successful report in a private room also mutes the target there.
        if (result.isSuccess && isPrivateRoom) {
          currentRoomId?.let { roomId -> roomRepository.muteUserInRoom(roomId, targetUserId) }
        }
        onResult(message)
      }
    }

    // ======== GOLD & GHOST ========

    fun sendGold(toUserId: String, amount: Int, onResult: (Boolean, String) -> Unit) {
      launchGuarded("send_gold") {
        val (success, message) = userRepository.sendGold(toUserId, amount)
        // The balance is lowered locally by the requested amount rather than reloaded, so a balance
        // of 100 that sends 30 shows 70.
        if (success) _goldAmount.value -= amount
        onResult(success, message)
      }
    }

    fun sendGift(
        toUserId: String,
        toUsername: String,
        giftEmoji: String,
        giftName: String,
        giftId: String,
        onResult: (Boolean, String) -> Unit
    ) {
      // This check runs before any coroutine starts, so the callback fires at once in ghost mode.
      if (_isGhost.value) {
        onResult(false, L("Gizli moddayken hediye gönderemezsin"))
        return
      }
      launchGuarded("send_gift") {
        // On success the balance is set to the returned value, not lowered locally as sendGold does.
        userRepository.sendGift(giftId, toUserId, currentRoomId ?: "").fold(
            onSuccess = { newBalance ->
              _goldAmount.value = newBalance
              onResult(true, L("{0} {1} gönderildi!", giftEmoji, giftName))
            },
            onFailure = { onResult(false, it.message ?: L("Hediye gönderilemedi")) }
        )
      }
    }

    private fun startGiftListener(roomId: String) {
      // Cancelling first keeps an earlier room's collector from feeding the same queue.
      giftListener?.cancel()
      val sessionStart = Timestamp.now()
      giftListener = viewModelScope.launch {
        startGiftListener(roomId, sessionStart)
      }
    }

    internal fun enqueueGift(gift: ActiveGift) {
      // With 12 gifts waiting, a 13th arrival evicts the oldest.
      if (pendingGifts.size >= 12) pendingGifts.removeFirst()
      pendingGifts.addLast(gift)
      pumpGifts()
    }

    // Starts queued gifts while fewer than two animations run, skipping receivers that
    // already have one on screen.
    internal fun pumpGifts() {
      while (_activeGiftAnimations.value.size < 2) {
        // This is rebuilt on each pass because the loop adds to the active list.
        val busyReceivers = _activeGiftAnimations.value.map { it.receiverId }.toSet()
        // If receiver A is animating, a queued gift for A is passed over and a later one for B
        // starts. A gift with a blank receiver is never held back.
        val next =
            pendingGifts.firstOrNull { it.receiverId.isBlank() || it.receiverId !in busyReceivers }
                ?: return
        pendingGifts.remove(next)
        val startedGift = next.copy(startTime = nowMillis())
        _activeGiftAnimations.value = _activeGiftAnimations.value + startedGift
        // Held for its scene's length, then removed and the freed slot filled from the queue.
        viewModelScope.launch { finishGiftAnimation(startedGift, this@RoomDetailViewModel) }
      }
    }

    fun blockUser(targetUserId: String, onResult: (Boolean, String) -> Unit) {
      viewModelScope.launch {
        val (success, message) = userRepository.blockUser(currentUserId, targetUserId)
        onResult(success, message)
      }
    }

    /*
     * Drives a room detail screen by following the current user's session in a room, spending gold to
     * extend another member's time and removing members from the room. Session updates come through
     * one collecting job that each new call replaces. Action results go out through callbacks and the
     * notification and extension flows. Both actions need currentRoomId set before they reach the room
     * repository.
     */

    /**
     * Holds the single live session collector, so a new room replaces it instead of adding a
     * second one.
     */
    private var sessionTimerJob: Job? = null

    // The creator's own session while it is being set up; see RoomDetailUserSessionCollector.
    private suspend fun observeRoomSession(scope: CoroutineScope) {
        val roomId = currentRoomId ?: return
        roomRepository.getUserSession(roomId, currentUserId).collect(RoomDetailUserSessionCollector(this))
    }

    private fun observeUserSession(roomId: String) {
        // Cancelling first stops two collectors from writing the same session state at once.
        sessionTimerJob?.cancel()
        sessionTimerJob = viewModelScope.launch {
            roomRepository.getUserSession(roomId, currentUserId).collect(UserSessionCollector(this@RoomDetailViewModel))
        }
    }

    /**
     * Hedef kullanıcının süresini uzat — altın harcanır, premium ise +400 sn, değilse +200 sn eklenir.
     * Kendi kullanıcısı dışındakiler için kullanım senaryosu.
     */
    fun extendOtherUserTime(targetUserId: String, onResult: (Boolean, String) -> Unit) {
        launchGuarded("extend_other") {
            val goldResult = userRepository.spendGold("EXTEND_SESSION")
            if (goldResult.isFailure) {
                val msg = goldResult.exceptionOrNull()?.message ?: L("Yetersiz altın bakiyesi")
                onResult(false, msg)
                return@launchGuarded
            }
            // Gold is spent before the room call, so the new balance is shown whatever the
            // extension's outcome.
            val newBalance = goldResult.getOrThrow()
            _goldAmount.value = newBalance
            val addedSeconds = if (_isPremium.value) 400 else 200
            // With no room id, the extension counts as failed and the false branch reports it.
            val success = currentRoomId?.let {
                roomRepository.extendOtherUserTime(it, targetUserId, addedSeconds)
            } ?: false
            if (success) {
                _timeExtended.tryEmit(Unit)
                // Minutes come from integer division, so 400 seconds shows as 6 and 200 seconds as
                // 3.
                onResult(true, L("+{0} dakika eklendi ✅", addedSeconds / 60))
            } else {
                onResult(false, L("Süre uzatılamadı (altın düşürüldü)"))
            }
        }
    }

    fun kickUser(targetUserId: String) {
        viewModelScope.launch {
            // Without a room id, the kick is skipped and no notification is set.
            currentRoomId?.let { id ->
                val result = roomRepository.removeFromRoom(id, targetUserId, null)
                // Both outcomes end up in _roomNotification: the repository's message on success,
                // or the exception message or a fallback on failure.
                result.fold(
                    onSuccess = { msg ->
                        _roomNotification.value = msg
                    },
                    onFailure = { e ->
                        _roomNotification.value = e.message ?: L("Odadan atılamadı")
                    },
                )
            }
        }
    }

    /*
     * Holds the state of one room screen in MutableStateFlows and runs a repeating coroutine that
     * counts down the current user's remaining seconds. The countdown only runs while the user is in
     * the room and online, pauses when the room clock says so, and saves the remaining time to the
     * repository on pause and resume, at each 10-second boundary, and on refill. Leaving, deleting and
     * closing cancel the related jobs and start the remote calls. The lateinit repository and flows
     * must be assigned before any method reads them.
     */

    /**
     * Remembers the paused state from the last tick, so the save and notification happen once on
     * each pause or resume edge instead of every 250 ms.
     */
    private var clockPaused = false

    private var timerJob: Job? = null

    internal var closingCountdownJob: Job? = null

    private fun startTimer() {
        timerJob?.cancel()
        timerJob = viewModelScope.launch {
            // Monotonic marks measure real elapsed time even when delay oversleeps; carryMs keeps
            // the sub-second leftover between ticks.
            var lastTickMark = TimeSource.Monotonic.markNow()
            var carryMs = 0L
            while (true) {
                delay(250)
                val now = TimeSource.Monotonic.markNow()
                val elapsedMs = (now - lastTickMark).inWholeMilliseconds
                lastTickMark = now

                refreshOthersRemaining()

                // Don't run the countdown while offline or outside the room;
                // the carried time is dropped so no time is lost while away.
                if (!_isInRoom.value || !online) {
                    // Dropping the carry means time spent outside the room or offline is never
                    // counted later.
                    carryMs = 0; continue
                }

                // Permanent room clock: while paused the countdown stops. On each
                // pause/resume edge, persist the current remaining time.
                val nowPaused = PermanentRoomClock.paused(_room.value, currentUserId)
                if (nowPaused) {
                    if (!clockPaused) {
                        clockPaused = true
                        currentRoomId?.let { roomRepository.updateSessionTime(it, currentUserId, _timeRemaining.value) }
                        _roomNotification.value = L("Odada yaln\u0131zs\u0131n \u00b7 biri gelene kadar s\u00fcren durdu")
                    }
                    carryMs = 0
                    continue
                }
                if (clockPaused) {
                    clockPaused = false
                    currentRoomId?.let { roomRepository.updateSessionTime(it, currentUserId, _timeRemaining.value) }
                }

                // At zero, only the owner keeps counting.
                if (_timeRemaining.value <= 0 && _room.value?.ownerId != currentUserId) {
                    carryMs = 0
                    continue
                }

                carryMs += elapsedMs
                // Whole seconds to subtract: a carry of 1100 gives dec 1 and leaves 100, and a
                // lagged 2300 gives dec 2 and leaves 300.
                val dec = (carryMs / 1000).toInt()
                if (dec == 0) continue
                carryMs -= dec * 1000L

                // Ten-second bucket of the old value: going from 31 to 29 moves from bucket 3 to
                // bucket 2, which triggers a save.
                val oldSeg = _timeRemaining.value / 10
                val newRem = (_timeRemaining.value - dec).coerceAtLeast(0)
                _timeRemaining.value = newRem

                // Update own participant timeRemaining.
                _participants.value = _participants.value.map { p ->
                    if (p.userId == currentUserId) p.copy(remainingTime = newRem) else p
                }

                // Persist the remaining time each time it crosses a 10-second boundary.
                val newSeg = newRem / 10
                // Zero is excluded because the block below handles it with its own save or exit.
                if (newRem > 0 && newSeg != oldSeg) {
                    currentRoomId?.let { roomRepository.updateSessionTime(it, currentUserId, newRem) }
                }

                if (newRem <= 0) {
                    // The owner in the room gets the clock refilled; everyone else leaves voice chat.
                    if (_room.value?.ownerId == currentUserId
                        && _isInRoom.value
                    ) {
                        // The refill is saved right away so the stored value matches the local
                        // clock.
                        _timeRemaining.value = Constants.DEFAULT_SESSION_TIME
                        currentRoomId?.let { roomRepository.updateSessionTime(it, currentUserId, _timeRemaining.value) }
                    } else {
                        leaveVoiceChat()
                    }
                }
            }
        }
    }

    /** Leaves voice chat if needed and moves the current user to the room's lobby. */
    private fun moveToLobby() {
        viewModelScope.launch {
            // Voice chat is left before the repository move, in that order within one coroutine.
            if (_isInRoom.value) leaveVoiceChat()

            currentRoomId?.let { roomRepository.moveToLobby(it, currentUserId) }
        }
    }

    /** Deletes the current room. */
    fun deleteRoom() {
        hasLeftVoluntarily = true
        // Timers stop and the flag is set before the null check, so they stop even without a room
        // id.
        timerJob?.cancel()
        sessionTimerJob?.cancel()
        val roomId = currentRoomId ?: return
        // AppScope is not tied to this ViewModel, so the delete keeps running after the screen is
        // cleared.
        AppScope.launch {
            roomRepository.deleteRoom(roomId, currentUserId)
        }
    }

    /**
     * Counts down to the room's closing time; falls back to 30 seconds
     * from now when [closingAt] is missing.
     */
    internal fun startClosingCountdown(closingAt: Timestamp?) {
        closingCountdownJob?.cancel()
        // Absolute deadline in epoch millis; for example, with no closingAt it is 30,000 ms after
        // the call.
        val closesMs = when {
            closingAt != null -> closingAt.getMillis()
            else -> nowMillis() + 30_000L
        }
        closingCountdownJob = viewModelScope.launch {
            // Ticks closingCountdown down each second; a deadline already past ends at once, so
            // voice chat is left immediately.
            startClosingCountdown(closesMs)
            leaveVoiceChat()
        }
    }

    /**
     * User-initiated exit. Stops the timers, starts the ghost-aware remote
     * cleanup and clears message tracking.
     */
    fun leaveRoom() {
        // Set before the coroutine starts, so code that runs meanwhile already sees a voluntary
        // exit.
        hasLeftVoluntarily = true // Signal that user initiated exit
        viewModelScope.launch {
            timerJob?.cancel()
            sessionTimerJob?.cancel()
            closingCountdownJob?.cancel()

            // Kick off remote cleanup and reset the ghost flag.
            currentRoomId?.let { roomId ->
                val wasGhost = _isGhost.value
                val name = currentUsername
                // Runs on AppScope, so the remote cleanup still finishes after viewModelScope is
                // cancelled.
                AppScope.launch {
                    LeaveRoomAction(wasGhost, this@RoomDetailViewModel, roomId, name)()
                }
                _isGhost.value = false
            }

            clearMessages()
        }
    }

    /**
     * Clear all messages and unread tracking (called when leaving a room).
     */
    fun clearMessages() {
        _messages.value = emptyList()
        // Resetting the load flag keeps the next room's first message batch from
        // being counted as unread.
        initialMessageLoadDone = false
        _unreadMessageCount.value = 0
    }

    /**
     * Called when network connectivity changes.
     */
    fun onConnectionStateChanged(isConnected: Boolean) {
        // Only updates the flow; the timer reads the separate online field, not this one.
        _isConnected.value = isConnected
    }

    /*
     * Holds the room screen's background coroutine handles and the fixed values for quick reactions
     * and the star gift. Each background task keeps its handle in a nullable Job field, and onCleared
     * cancels every handle that is set, so no task outlives the view model. The nested data classes
     * carry banned users, speaking cost and a sampled session time.
     */

    /** Cancels every running job when the view model is cleared. */
    override fun onCleared() {
        super.onCleared()
        // The ?. calls skip jobs that were never started, and cancelling a finished job does
        // nothing, so the order of these lines does not matter.
        timerJob?.cancel()
        sessionTimerJob?.cancel()
        sessionsJob?.cancel()
        messagesJob?.cancel()
        reactionsJob?.cancel()
        ghostsJob?.cancel()
        ownGhostJob?.cancel()
        giftListener?.cancel()
    }

    /**
     * Shared by every instance, so these values are the same in every room.
     */
    companion object {
        /** Emojis offered as quick reactions. */
        val REACTION_EMOJIS = listOf("❤️", "👏", "🔥", "😂")


        /** The ⭐ star gift. */
        val STAR_GIFT = Gift(
            id = "star",
            name = "Star",
            icon = "⭐",
            cost = 5,
            animationUrl = "https://lottie.host/d969fb88-4ca6-4fd9-87d0-29d4584747aa/dRRC9OfWZp.json",
        )

    }

    /** A user banned from the room. */
    data class BannedUser(val userId: String, val username: String)

    /** Cost of speaking in the room chat and the number of free sends. */
    data class SpeakCharge(val cost: Int, val freeLimit: Int)
}
