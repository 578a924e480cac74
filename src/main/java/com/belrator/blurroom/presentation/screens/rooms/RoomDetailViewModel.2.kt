/*
 * Holds the state of one room screen as StateFlows that the UI collects, and runs user actions
 * against RoomRepository, UserRepository and MessageRepository in viewModelScope. Most actions
 * need currentRoomId and return early while it is null. Results and errors from giving stars,
 * sending friend requests and moderator actions all go to the shared _roomNotification flow. The
 * friend list feeds a live presence subscription, and a permanent room starts its moderator and
 * chat-ban listeners once, under permJob.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belrator.blurroom.data.model.Friend
import com.belrator.blurroom.data.model.RoomMessage
import com.belrator.blurroom.data.repository.MessageRepository
import com.belrator.blurroom.data.repository.RoomRepository
import com.belrator.blurroom.data.repository.UserRepository
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.shared.firebase.getMillis
import com.belrator.blurroom.shared.format.nowMillis
import dev.gitlive.firebase.firestore.Timestamp
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Every coroutine it starts runs in viewModelScope, so all collectors and pending actions are
 * cancelled when the ViewModel is cleared.
 */
class RoomDetailViewModel : ViewModel() {

    /**
     * While this is null, giveStar, permModAction and the moderator listener in watchPermanent do
     * nothing.
     */
    private var currentRoomId: String? = null
    /**
     * A non-null value means the permanent-room listeners are already running, and watchPermanent
     * will not start them again.
     */
    private var permJob: Job? = null
    private val roomRepository: RoomRepository
    private val messageRepository: MessageRepository
    private val userRepository: UserRepository
    val networkReturns: Flow<Unit>
    val currentUserId: String
    /**
     * Must be assigned before sendFriendRequest runs, because reading an unassigned lateinit
     * property throws UninitializedPropertyAccessException.
     */
    private lateinit var currentUsername: String
    
    private val _room = MutableStateFlow<com.belrator.blurroom.data.model.Room?>(null)
    val room: StateFlow<com.belrator.blurroom.data.model.Room?> = _room.asStateFlow()
    

    private val _friendIds = MutableStateFlow<Set<String>>(emptySet())
    val friendIds: StateFlow<Set<String>> = _friendIds.asStateFlow()

    private val _friends = MutableStateFlow<List<Friend>>(emptyList())
    val friends: StateFlow<List<Friend>> = _friends.asStateFlow()

    /** Gönderilmiş arkadaşlık istekleri */
    private val _sentRequestIds = MutableStateFlow<Set<String>>(emptySet())
    val sentRequestIds: StateFlow<Set<String>> = _sentRequestIds.asStateFlow()

    /** Bu odada zaten yıldız verdiklerin (ikinci kez ayrı veremez). */
    private val _starredIds = MutableStateFlow<Set<String>>(emptySet())
    val starredIds: StateFlow<Set<String>> = _starredIds.asStateFlow()

    /** Arkadaş çevrimiçi durumları. */
    val friendOnline: StateFlow<Map<String, Boolean>> = _friendOnline.asStateFlow()
    val messages: StateFlow<List<RoomMessage>> = _messages.asStateFlow()

    val participants: StateFlow<List<RoomParticipant>> = _participants.asStateFlow()

    /**
     * Participants minus the room's moderators. For example, participants a, b, c with
     * moderatorUserIds {b} give [a, c]. A null room gives an empty moderator set, so every
     * participant is kept.
     */
    val listeners = combine(participants, room) { list, r ->
        val mods = r?.moderatorUserIds.orEmpty()
        list.filterNot { it.userId in mods }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    val isMicEnabled: StateFlow<Boolean> = _isMicEnabled.asStateFlow()

    val isInRoom: StateFlow<Boolean> = _isInRoom.asStateFlow()

    val timeRemaining: StateFlow<Int> = _timeRemaining.asStateFlow()

    val goldAmount: StateFlow<Int> = _goldAmount.asStateFlow()

    val isConnected: StateFlow<Boolean> = _isConnected.asStateFlow()

    val isKicked: StateFlow<Boolean> = _isKicked.asStateFlow()

    val joinError: StateFlow<String?> = _joinError.asStateFlow()

    val unreadMessageCount: StateFlow<Int> = _unreadMessageCount.asStateFlow()

    /** Ceza bitiş zamanı. */
    val bannedUntil: StateFlow<Timestamp?> = _bannedUntil

    val isRoomClosing: StateFlow<Boolean> = _isRoomClosing.asStateFlow()
    val closingCountdown: StateFlow<Int> = _closingCountdown.asStateFlow()

    val isCurrentUserAdmin: StateFlow<Boolean> = _isCurrentUserAdmin.asStateFlow()
    val adminLevel: StateFlow<Int> = _adminLevel.asStateFlow()

    val isGhost: StateFlow<Boolean> = _isGhost.asStateFlow()
    val ghostBusy: StateFlow<Boolean> = _ghostBusy.asStateFlow()
    val ghostsHere: StateFlow<List<com.belrator.blurroom.data.model.GhostSession>> = _ghostsHere.asStateFlow()



    /** Benim oda-içi cezalarım. */
    val mySanctions: StateFlow<List<com.belrator.blurroom.data.model.Sanction>> = _mySanctions.asStateFlow()

    /** Sohbet engeli türü. */
    val chatBlock: StateFlow<String> = _chatBlock.asStateFlow()

    /** Kalıcı odanın moderatörleri. */
    private val _permModerators = MutableStateFlow<Set<String>>(emptySet())
    val permModerators: StateFlow<Set<String>> = _permModerators.asStateFlow()
    
    // Notification messages
    private val _roomNotification = MutableStateFlow<String?>(null)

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
            _friends.map { it.map { f -> f.friendUserId } }
                .distinctUntilChanged()
                .flatMapLatest { ids -> userRepository.observeUserPresence(ids) }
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
    private fun myVoiceMuteUntil(room: com.belrator.blurroom.data.model.Room? = _room.value): Long? {
        // A missing room, missing entry or past time all give 0 or an expired value, so null is
        // returned. For example, until = now + 60000 returns that value, and until = now - 1
        // returns null.
        val until = room?.voiceMutes?.get(currentUserId)?.getMillis() ?: 0L
        return if (until > nowMillis()) until else null
    }


    /** Kalıcı oda dinleyicileri (bir kez başlatılır). */
    private fun watchPermanent(room: com.belrator.blurroom.data.model.Room) {
        // Non-permanent rooms are ignored, and a second call for a permanent room is a no-op while
        // permJob is set.
        if (!room.isPermanent || permJob != null) return
        permJob = viewModelScope.launch {
            // A child launch lets the moderator flow and the chat-ban flow collect at the same
            // time. Cancelling permJob stops both.
            launch {
                val rId = currentRoomId ?: return@launch
                roomRepository.observePermModerators(rId).collect { _permModerators.value = it }
            }
            // Sohbet cezası
            roomRepository.observePermChatBan(currentUserId).collect { until ->
                _chatBlock.value = if (until != 0L) "chat" else ""
            }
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
}
