/*
 * Holds one room screen's UI state in state flows (speaker and listener lists, mic, in-room flag,
 * timer, admin level, errors and short notices) and changes voice seats through the room
 * repository and the voice service. After a connection drop, rejoinAfterDrop limits how often
 * automatic rejoins happen, rejoins through the repository, and then either calls joinVoiceChat
 * for the room owner or fetches a fresh voice connection into _reconnect for everyone else.
 * Leaving the voice seat updates the local lists first and the repository second. Reconnect
 * requests do nothing when currentRoomId is null or the user left voluntarily.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belrator.blurroom.data.model.Room
import com.belrator.blurroom.data.model.RoomMessage
import com.belrator.blurroom.data.repository.RoomRepository
import com.belrator.blurroom.data.service.LiveKitService
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.shared.format.nowMillis
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class RoomDetailViewModel(
    private val roomRepository: RoomRepository,
    private val liveKitService: LiveKitService,
) : ViewModel() {

    private val currentUserId: String
    /**
     * Holds the running rejoin coroutine; while it is active, further rejoin and network-return
     * calls return early, so only one rejoin runs at a time.
     */
    private var rejoinJob: Job? = null
    private var currentUsername: String = ""
    private val _participants = MutableStateFlow<List<RoomParticipant>>(emptyList())
    private val _listeners = MutableStateFlow<List<RoomParticipant>>(emptyList())
    private val _isMicEnabled = MutableStateFlow(false)
    private val _isInRoom = MutableStateFlow(false)
    /**
     * Reset to 0 when the user leaves the voice seat or a rejoin starts; also becomes
     * timeRemaining of a freshly built self entry.
     */
    private val _timeRemaining = MutableStateFlow(0)
    private val _joinError = MutableStateFlow<String?>(null)
    /**
     * A value of 1 or more is passed to joinRoom as its boolean argument during a rejoin.
     */
    private val _adminLevel = MutableStateFlow(0)
    // Kısa süreli oda bildirimi (ör. bağlantı geri geldi, ses bağlantısı yenilenemedi).
    private val _roomNotification = MutableStateFlow<String?>(null)
    /**
     * While null, reconnect calls do nothing and leaveVoiceChat stops after updating local state.
     */
    private var currentRoomId: String? = null
    // Kullanıcı odadan kendisi çıktıysa otomatik yeniden bağlanma yapılmaz
    private var hasLeftVoluntarily = false

    // Kararsız ağda odaya aralıksız geri yüklenmeyi keser.
    private val recentRejoins = ArrayDeque<Long>()

    // Yeniden bağlanmada alınan yeni ses bağlantısı.
    private val _reconnect = MutableStateFlow<LiveKitService.Connection?>(null)
    private var hasSeenSelfInRoom = false

    val replyTo: StateFlow<RoomMessage?>

    private fun rejoinAfterDrop(room: Room) {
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
                    getCurrentUserId(),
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
            if (room.ownerId == getCurrentUserId()) {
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
            roomRepository.moveToLobby(roomId, getCurrentUserId())
            roomRepository.updateSessionTime(roomId, getCurrentUserId(), 0)
            roomRepository.updateMicStatus(roomId, getCurrentUserId(), false)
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
            timeRemaining = _timeRemaining.value,
        )
        _participants.value = (_participants.value + newParticipant).toList()
    }

    /**
     * Does nothing when the user has no participant entry, so calling it twice is harmless.
     */
    private fun moveFromParticipantsToListeners() {
        val self = _participants.value.firstOrNull { it.userId == currentUserId }
        if (self != null) {
            _listeners.value =
                (_listeners.value + self.copy(isSpeaking = false, isHandRaised = false)).toList()
            _participants.value = _participants.value.filter { it.userId != currentUserId }.toList()
        }
    }
}
