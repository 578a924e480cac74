/*
 * Holds the state for a room detail screen and runs admin moderation on room members, reporting
 * outcomes through one notification flow. Admin actions need currentRoomId to be set. Each one
 * turns a repository Result into a single message string and writes it to _roomNotification.
 * Entering or leaving ghost state flips _isGhost, resets the per-session flags, requests a fresh
 * LiveKit connection into _reconnect and posts a notice. Sanction lists are streamed per user on
 * demand.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belrator.blurroom.data.model.Room
import com.belrator.blurroom.data.model.Sanction
import com.belrator.blurroom.data.model.Sanctions
import com.belrator.blurroom.data.repository.AdminRepository
import com.belrator.blurroom.data.repository.UserRepository
import com.belrator.blurroom.data.service.LiveKitService
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.screens.admin.AdminActionRequest
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

class RoomDetailViewModel(
    private val userRepository: UserRepository,
    private val liveKitService: LiveKitService,
    private val adminRepository: AdminRepository
) : ViewModel() {

    /**
     * Null means no room is known, and adminAction then does nothing.
     */
    private var currentRoomId: String? = null
    private var hasJoinedRoom = false

    /** True once the current user has been seen among the participants of the joined room. */
    private var hasSeenSelfInRoom = false

    private val currentUserId: String = ""

    private val _room = MutableStateFlow<Room?>(null)
    private val _participants = MutableStateFlow<List<RoomParticipant>>(emptyList())
    private val _listeners = MutableStateFlow<List<RoomParticipant>>(emptyList())
    private val _isMicEnabled = MutableStateFlow(false)

    private val _isInRoom = MutableStateFlow(false)

    private val _timeRemaining = MutableStateFlow(0)

    private val _roomNotification = MutableStateFlow<String?>(null)
    /**
     * Holds the latest connection returned by roomConnection; a failed request leaves the previous
     * value in place.
     */
    private val _reconnect = MutableStateFlow<LiveKitService.Connection?>(null)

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
            adminRepository.removeSanction(targetUserId, sanction).onSuccess { _roomNotification.value = L("Yapt\u0131r\u0131m kald\u0131r\u0131ld\u0131") }
        }
    }

    /**
     * This is a cold flow: each collector starts its own observeSanctions collection in the
     * collector's scope, not in viewModelScope.
     */
    fun sanctionsOf(userId: String): Flow<List<Sanction>> = flow {
        adminRepository.observeSanctions(userId).collect { emit(it) }
    }

    // ── Ghost State (Hayalet Modu) ──────────────────────────────────────────
    private val _isGhost = MutableStateFlow(false)

    private suspend fun enterGhostState(roomId: String) {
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

    private suspend fun exitGhostState(roomId: String) {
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

}
