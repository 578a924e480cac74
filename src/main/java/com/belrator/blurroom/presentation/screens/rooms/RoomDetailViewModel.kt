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
import com.belrator.blurroom.data.model.Friend
import com.belrator.blurroom.data.model.GhostSession
import com.belrator.blurroom.data.model.Room
import com.belrator.blurroom.data.model.RoomMessage
import com.belrator.blurroom.data.model.Sanction
import com.belrator.blurroom.data.repository.AdminRepository
import com.belrator.blurroom.data.repository.MessageRepository
import com.belrator.blurroom.data.repository.RoomRepository
import com.belrator.blurroom.data.repository.UserRepository
import com.belrator.blurroom.data.service.LiveKitService
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.shared.moderation.ModerationRepository
import com.belrator.blurroom.shared.network.NetworkMonitor
import com.belrator.blurroom.shared.network.reconnects
import com.belrator.blurroom.shared.rewards.RewardsRepository
import com.belrator.blurroom.shared.rooms.RoomVideoRepository
import com.belrator.blurroom.shared.time.Cooldown
import com.belrator.blurroom.utils.InFlightActions
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.auth.auth
import dev.gitlive.firebase.firestore.Timestamp
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Data class equality compares all three fields, so two reactions with the same emoji, sender name
 * and at value are equal.
 */
data class ChatReaction(val emoji: String, val fromName: String, val at: Long)

/**
 * Only userId and username are required. For example, RoomParticipant("u1", "Ada") is muted, not
 * speaking, and neither host nor cohost.
 */
data class RoomParticipant(
    val userId: String,
    val username: String,
    val isSpeaking: Boolean = false,
    val isMuted: Boolean = true,
    val isHost: Boolean = false,
    val isCohost: Boolean = false
)

/**
 * All repositories and services are supplied through the constructor, so this class never creates
 * its own data sources.
 */
class RoomDetailViewModel(
    private val roomRepository: RoomRepository,
    private val userRepository: UserRepository,
    private val liveKitService: LiveKitService,
    private val messageRepository: MessageRepository,
    private val adminRepository: AdminRepository,
    private val networkMonitor: NetworkMonitor,
    private val rewardsRepository: RewardsRepository,
    private val moderationRepository: ModerationRepository,
    private val roomVideoRepository: RoomVideoRepository
) : ViewModel() {

    // Ağ bağlantısı geri geldiğinde tetiklenen akış.
    private val networkReturns: Flow<Unit> = networkMonitor.reconnects()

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
    private var currentUsername = auth.currentUser?.displayName ?: L("Anonim")

    /**
     * Stays null until a room is assigned.
     */
    private val _room = MutableStateFlow<Room?>(null)
    val room: StateFlow<Room?> = _room.asStateFlow()

    // Arkadaş durumları: arkadaş olan kullanıcılar ve istek gönderilenler.
    private val _friendIds = MutableStateFlow<Set<String>>(emptySet())
    val friendIds: StateFlow<Set<String>> = _friendIds.asStateFlow()

    private val _friends = MutableStateFlow<List<Friend>>(emptyList())
    val friends: StateFlow<List<Friend>> = _friends.asStateFlow()
    private val friendNames: MutableMap<String, String> = mutableMapOf()
    private val _sentRequestIds = MutableStateFlow<Set<String>>(emptySet())
    val sentRequestIds: StateFlow<Set<String>> = _sentRequestIds.asStateFlow()
    // Kullanıcının yıldız verdiği kimlikler.
    private val _starredIds = MutableStateFlow<Set<String>>(emptySet())
    val starredIds: StateFlow<Set<String>> = _starredIds.asStateFlow()
    // Arkadaşların çevrimiçi durumu.
    private val _friendOnline = MutableStateFlow<Map<String, Boolean>>(emptyMap())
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
            _friendIds.value = list.map { it.otherUserId }.toSet()
            _friends.value = list
            _friendOnline.value = list.associate { it.otherUserId to it.isOnline }
        } }
        // Only the sentTo ids are kept, and toSet collapses duplicate requests to the same user
        // into one entry.
        viewModelScope.launch { messageRepository.getSentFriendRequests(currentUserId).collect { requests -> _sentRequestIds.value = requests.map { it.sentTo }.toSet() } }
    }

    private val _messages = MutableStateFlow<List<RoomMessage>>(emptyList())
    val messages: StateFlow<List<RoomMessage>> = _messages.asStateFlow()

    private val _participants = MutableStateFlow<List<RoomParticipant>>(emptyList())
    val participants: StateFlow<List<RoomParticipant>> = _participants.asStateFlow()

    // 🖐 Dinleyiciler.
    private val _listeners = MutableStateFlow<List<RoomParticipant>>(emptyList())
    val listeners: StateFlow<List<RoomParticipant>> = _listeners.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _isMicEnabled = MutableStateFlow(false)
    val isMicEnabled: StateFlow<Boolean> = _isMicEnabled.asStateFlow()

    private val _isInRoom = MutableStateFlow(false)
    val isInRoom: StateFlow<Boolean> = _isInRoom.asStateFlow()

    private val _timeRemaining = MutableStateFlow(2000)
    val timeRemaining: StateFlow<Int> = _timeRemaining.asStateFlow()

    private val _goldAmount = MutableStateFlow(0)
    val goldAmount: StateFlow<Int> = _goldAmount.asStateFlow()

    private val _isConnected = MutableStateFlow(false)
    val isConnected: StateFlow<Boolean> = _isConnected.asStateFlow()

    private val _isKicked = MutableStateFlow(false)
    val isKicked: StateFlow<Boolean> = _isKicked.asStateFlow()

    private val _joinError = MutableStateFlow<String?>(null)
    val joinError: StateFlow<String?> = _joinError.asStateFlow()

    private val _unreadMessageCount = MutableStateFlow(0)
    val unreadMessageCount: StateFlow<Int> = _unreadMessageCount.asStateFlow()

    // Yasağın bitiş zamanı.
    private val _bannedUntil = MutableStateFlow<Timestamp?>(null)
    val bannedUntil: StateFlow<Timestamp?> = _bannedUntil.asStateFlow()

    private val _isRoomClosing = MutableStateFlow(false)
    val isRoomClosing: StateFlow<Boolean> = _isRoomClosing.asStateFlow()

    // Odanın kapanması için geri sayım.
    private val _closingCountdown = MutableStateFlow(30)
    val closingCountdown: StateFlow<Int> = _closingCountdown.asStateFlow()

    // Admin status
    private val _isCurrentUserAdmin = MutableStateFlow(false)
    val isCurrentUserAdmin: StateFlow<Boolean> = _isCurrentUserAdmin.asStateFlow()

    // Yönetici yetki düzeyi.
    private val _adminLevel = MutableStateFlow(0)
    val adminLevel: StateFlow<Int> = _adminLevel.asStateFlow()

    // 🔐 Hayalet (gizli yönetici) durumu.
    private val _isGhost = MutableStateFlow(false)
    val isGhost: StateFlow<Boolean> = _isGhost.asStateFlow()
    // Hayalet işlemi sürüyor mu.
    private val _ghostBusy = MutableStateFlow(false)
    val ghostBusy: StateFlow<Boolean> = _ghostBusy.asStateFlow()

    // Odadaki hayalet oturumları.
    private val _ghostsHere = MutableStateFlow<List<GhostSession>>(emptyList())
    val ghostsHere: StateFlow<List<GhostSession>> = _ghostsHere.asStateFlow()
    // Kullanıcının yaptırımları.
    private val _mySanctions = MutableStateFlow<List<Sanction>>(emptyList())
    val mySanctions: StateFlow<List<Sanction>> = _mySanctions.asStateFlow()
    // Sohbet engeli durumu.
    private val _chatBlock = MutableStateFlow<String?>(null)
    val chatBlock: StateFlow<String?> = _chatBlock.asStateFlow()

    // Kalıcı moderatörler.
    private val _permModerators = MutableStateFlow<Set<String>>(emptySet())
    val permModerators: StateFlow<Set<String>> = _permModerators.asStateFlow()

    // Premium üyelik durumu.
    private val _isPremium = MutableStateFlow(false)
    val isPremium: StateFlow<Boolean> = _isPremium.asStateFlow()

    // Kullanıcı bu odada engelli mi?
    private val _isBlockedInRoom = MutableStateFlow(false)
    val isBlockedInRoom: StateFlow<Boolean> = _isBlockedInRoom.asStateFlow()

    // 📢 Odaya gönderilen bildirim.
    private val _roomNotification = MutableStateFlow<String?>(null)
    val roomNotification: StateFlow<String?> = _roomNotification.asStateFlow()
    // ⏱️ Süre uzatıldığında yayılan olay.
    private val _timeExtended = MutableSharedFlow<Unit>(extraBufferCapacity = 8)
    /**
     * There is no replay, so an event emitted while nobody is collecting is lost. Up to 8
     * undelivered events are buffered for slow collectors before emit suspends and tryEmit returns
     * false.
     */
    val timeExtended: SharedFlow<Unit> = _timeExtended

    // Katılımcıların önceki mikrofon durumu.
    private val prevMicStatusMap: MutableMap<String, Boolean> = mutableMapOf()

    // Etkin hediye animasyonları.
    private val _activeGiftAnimations = MutableStateFlow<List<ActiveGift>>(emptyList())
    val activeGiftAnimations: StateFlow<List<ActiveGift>> = _activeGiftAnimations.asStateFlow()

    // 🛡️ Çift-tıklama/çift-gönderim koruması.
    private val inFlight = InFlightActions()

    // Şu an süren işlemler.
    private val busyActions = inFlight.busy

    // Ağ durumu.
    @Volatile private var online = true

    // ♻️ Son yeniden katılma zamanları.
    private val recentRejoins = ArrayDeque<Long>()

    /**
     * Kotlin runs init blocks and property initializers in declaration order. Every property
     * declared after this block is still unassigned while these calls run, so anything they touch
     * synchronously must be declared above.
     */
    init {
        // Only mirrors the latest connectivity value into a field, so code can check it without
        // suspending.
        viewModelScope.launch { networkMonitor.isOnline.collect { online = it } }
        loadUserProfile()
        observeGoldBalance()
    }

    // === Ücretsiz konuşmalar ve uzatmalar ============================
    private val _freeSpeaksLeft = MutableStateFlow<Int?>(null)
    val freeSpeaksLeft: StateFlow<Int?> = _freeSpeaksLeft.asStateFlow()

    private val _freeExtendsLeft = MutableStateFlow(0)
    private val freeExtendsLeft: StateFlow<Int> = _freeExtendsLeft.asStateFlow()

    private val _speakCharge = MutableStateFlow<SpeakChargeRequest?>(null)
    val speakCharge: StateFlow<SpeakChargeRequest?> = _speakCharge.asStateFlow()


    // Yetersiz altın durumunda gereken miktar.
    private val _goldNeeded = MutableStateFlow<Int?>(null)
    val goldNeeded: StateFlow<Int?> = _goldNeeded.asStateFlow()

    /**
     * Keyed by string id with Long values. It is a plain HashMap, so it is neither observable nor
     * synchronised.
     */
    private val sessionClocks = HashMap<String, Long>()

    private val _phoneRequired = MutableStateFlow(false)
    val phoneRequired: StateFlow<Boolean> = _phoneRequired.asStateFlow()

    private val _reconnect = MutableStateFlow<Int?>(null)
    val reconnect: StateFlow<Int?> = _reconnect.asStateFlow()

    private val _replyTo = MutableStateFlow<RoomMessage?>(null)
    val replyTo: StateFlow<RoomMessage?> = _replyTo.asStateFlow()

    private val _reactions = MutableStateFlow<List<ChatReaction>>(emptyList())
    val reactions: StateFlow<List<ChatReaction>> = _reactions.asStateFlow()

    private val _invitedNow = MutableStateFlow<Set<String>>(emptySet())
    val invitedNow: StateFlow<Set<String>> = _invitedNow.asStateFlow()

    private val _bannedUsers = MutableStateFlow<List<String>>(emptyList())
    val bannedUsers: StateFlow<List<String>> = _bannedUsers.asStateFlow()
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
    private val seenGiftIds: MutableSet<String> = mutableSetOf()
    /**
     * Unlike _activeGiftAnimations, this queue is not observable. It keeps gifts in insertion
     * order for removal from either end.
     */
    private val pendingGifts = ArrayDeque<ActiveGift>()
}
