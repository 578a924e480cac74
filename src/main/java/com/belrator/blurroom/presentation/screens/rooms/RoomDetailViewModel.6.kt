/*
 * Holds the state for one room's detail screen in MutableStateFlows that are fed by RoomRepository
 * and AdminRepository streams. loadRoom starts the message and session observers, then collects
 * the room document; each room emission sets _isInRoom and rebuilds the participant and listener
 * lists. Incoming messages are filtered by join time, capped at thirty, and counted as unread
 * against a baseline that markMessagesRead resets. The participant rebuild reads shared state kept
 * elsewhere in the class (_isInRoom, _isMicEnabled, _timeRemaining, _isGhost, _permModerators), so
 * those values should be current before a room emission arrives.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belrator.blurroom.data.model.GhostSession
import com.belrator.blurroom.data.model.Room
import com.belrator.blurroom.data.model.RoomMessage
import com.belrator.blurroom.data.model.User
import com.belrator.blurroom.data.repository.AdminRepository
import com.belrator.blurroom.data.repository.RoomRepository
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.shared.firebase.getMillis
import com.belrator.blurroom.shared.format.nowMillis
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.auth.auth
import dev.gitlive.firebase.firestore.Timestamp
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class RoomDetailViewModel(
    private val roomRepository: RoomRepository = RoomRepository(),
    private val adminRepository: AdminRepository = AdminRepository()
) : ViewModel() {

    /**
     * Read once when the ViewModel is built, so it stays empty for this instance if nobody was
     * signed in at that moment.
     */
    val currentUserId: String = Firebase.auth.currentUser?.uid ?: ""
    private var currentUsername: String = ""

    private val _room = MutableStateFlow<Room?>(null)
    private val _messages = MutableStateFlow<List<RoomMessage>>(emptyList())
    private val _participants = MutableStateFlow<List<RoomParticipant>>(emptyList())
    private val _listeners = MutableStateFlow<List<RoomParticipant>>(emptyList())
    private val _isMicEnabled = MutableStateFlow(false)
    private val _isInRoom = MutableStateFlow(false)
    private val _timeRemaining = MutableStateFlow(0) // seconds
    private val _unreadMessageCount = MutableStateFlow(0)
    /**
     * The code treats a level below 1 as no admin rights and exactly 2 as super admin.
     */
    private val _adminLevel = MutableStateFlow(0)
    private val _isGhost = MutableStateFlow(false)
    /**
     * User ids checked against this set to mark someone as permanent host in a permanent room.
     */
    private val _permModerators = MutableStateFlow<Set<String>>(emptySet())

    private var ghostsJob: Job? = null

    private var ownGhostJob: Job? = null

    /**
     * Watches the current user's ghost session for this room.
     */
    private fun watchOwnGhost(roomId: String) {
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
                            ghost.isGhost &&
                            ghost.roomId == roomId
                }
            }
    }

    /**
     * Start watching ghost users for this room (admin > 0 only).
     */
    private fun watchGhosts(roomId: String) {
        // isSuperAdmin is read once at launch, so a later change of admin level does not change
        // the scope of the running query.
        if (_adminLevel.value < 1 || ghostsJob != null) return
        ghostsJob =
            viewModelScope.launch {
                adminRepository
                    .observeGhosts(
                        isSuperAdmin = _adminLevel.value == 2,
                        roomId = roomId,
                    ).collect { ghosts ->
                        _activeGhosts.value = ghosts
                    }
            }
    }
    /**
     * Replaced wholesale with each list emitted by observeGhosts.
     */
    private val _activeGhosts = MutableStateFlow<List<GhostSession>>(emptyList())

    // Message notification tracking
    private var lastReadMessageCount = 0
    /**
     * Stays false until the first message emission, which sets the unread baseline instead of
     * counting.
     */
    private var initialMessageLoadDone = false

    // Listens to room messages
    private var messagesJob: Job? = null

    // Only show messages from after this user's join time
    private var joinTimestamp: Timestamp? = null

    // Online status tracking
    @Volatile private var online = false

    private fun loadRoom(roomId: String) {
        observeRoomMessages(roomId)
        observeRoomSessions(roomId)
        viewModelScope.launch {
            // Every emission of the room document, including a null one, replaces _room; only a
            // non-null room updates membership and the lists.
            roomRepository.getRoomById(roomId).collect { room ->
                _room.value = room

                if (room != null) {
                    // Check if current user is a participant
                    val amInRoom = currentUserId in room.currentUsers
                    _isInRoom.value = amInRoom

                    // Launched as a child of the collector, so each room emission starts its own
                    // rebuild; rebuilds are not cancelled, and whichever finishes last writes the
                    // lists.
                    launch { loadParticipantsAndListeners(room) }
                }
            }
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
    private fun updateMessages(rawMessages: List<RoomMessage>) {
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
            // For example, 12 messages on first load set the baseline to 12 and leave the unread
            // count at 0.
            lastReadMessageCount = latest.size
            initialMessageLoadDone = true
            return
        }

        // Calculate unread messages based on count
        val newMessageCount = latest.size - lastReadMessageCount
        // For example, with a baseline of 12 and a new list of 15, unread grows by 3 and the
        // baseline becomes 15; a shorter list changes neither value.
        if (newMessageCount > 0) {
            _unreadMessageCount.value += newMessageCount
            lastReadMessageCount = latest.size
        }
    }

    /**
     * Mark messages as read.
     */
    fun markMessagesRead() {
        // Moves the baseline to the messages now shown, so only later growth counts as unread.
        lastReadMessageCount = _messages.value.size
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

    private suspend fun loadParticipantsAndListeners(room: Room) {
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
                    .map { userId -> async { userId to roomRepository.getUserProfile(userId) } }
                    .awaitAll()
                    .mapNotNull { (userId, user) -> user?.let { userId to it } }
                    .toMap()
            }
        // Remaining seconds are fetched only for active users; lobby users always get 0.
        val fetchedSeconds: Map<String, Int> =
            coroutineScope {
                activeOtherUsers
                    .map { userId -> async { userId to roomRepository.getRemainingSeconds(room.id, userId) } }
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

}
