/*
 * Holds the state of one room screen in MutableStateFlows and runs a repeating coroutine that
 * counts down the current user's remaining seconds. The countdown only runs while the user is in
 * the room and online, pauses when the room clock says so, and saves the remaining time to the
 * repository on pause and resume, at each 10-second boundary, and on refill. Leaving, deleting and
 * closing cancel the related jobs and start the remote calls. The lateinit repository and flows
 * must be assigned before any method reads them.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belrator.blurroom.data.model.Room
import com.belrator.blurroom.data.model.RoomMessage
import com.belrator.blurroom.data.repository.RoomRepository
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.shared.firebase.getMillis
import com.belrator.blurroom.shared.format.nowMillis
import com.belrator.blurroom.utils.AppScope
import dev.gitlive.firebase.firestore.Timestamp
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlin.time.TimeSource

/**
 * ViewModel for the Room Detail screen.
 */
class RoomDetailViewModel : ViewModel() {

    /**
     * Every remote call goes through this, so reading it before assignment throws.
     */
    private lateinit var roomRepository: RoomRepository

    // Current user
    private val currentUserId: String = ""

    internal var currentUsername: String? = null

    internal var currentRoomId: String? = null
    internal var hasLeftVoluntarily = false
    /**
     * Remembers the paused state from the last tick, so the save and notification happen once on
     * each pause or resume edge instead of every 250 ms.
     */
    private var clockPaused = false

    @Volatile
    internal var online = false

    private var timerJob: Job? = null
    private var sessionTimerJob: Job? = null
    internal var closingCountdownJob: Job? = null
    
    // State
    private lateinit var _room: MutableStateFlow<Room?>
    private lateinit var _messages: MutableStateFlow<List<RoomMessage>>
    internal lateinit var _participants: MutableStateFlow<List<RoomParticipant>>
    internal lateinit var _isInRoom: MutableStateFlow<Boolean>
    /**
     * Remaining seconds; the timer never drives it below zero, and a refill sets it to 2000.
     */
    internal lateinit var _timeRemaining: MutableStateFlow<Int>
    private lateinit var _isConnected: MutableStateFlow<Boolean>
    private lateinit var _unreadMessageCount: MutableStateFlow<Int>
    /**
     * Both are reset by clearMessages when leaving a room.
     */
    private var lastReadMessageCount = 0
    private var initialMessageLoadDone = false

    
    internal lateinit var _isGhost: MutableStateFlow<Boolean>
    internal lateinit var _roomNotification: MutableStateFlow<String>

    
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
                val nowPaused = PermanentRoomClock.paused(_room.value, getCurrentUserId())
                if (nowPaused) {
                    if (!clockPaused) {
                        clockPaused = true
                        currentRoomId?.let { roomRepository.updateSessionTime(it, getCurrentUserId(), _timeRemaining.value) }
                        _roomNotification.value = L("Odada yaln\u0131zs\u0131n \u00b7 biri gelene kadar s\u00fcren durdu")
                    }
                    carryMs = 0
                    continue
                }
                if (clockPaused) {
                    clockPaused = false
                    currentRoomId?.let { roomRepository.updateSessionTime(it, getCurrentUserId(), _timeRemaining.value) }
                }

                // At zero, only the owner keeps counting.
                if (_timeRemaining.value <= 0 && _room.value?.ownerId != getCurrentUserId()) {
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
                    if (p.userId == getCurrentUserId()) p.copy(timeRemaining = newRem) else p
                }

                // Persist the remaining time each time it crosses a 10-second boundary.
                val newSeg = newRem / 10
                // Zero is excluded because the block below handles it with its own save or exit.
                if (newRem > 0 && newSeg != oldSeg) {
                    currentRoomId?.let { roomRepository.updateSessionTime(it, getCurrentUserId(), newRem) }
                }

                if (newRem <= 0) {
                    // The owner in the room gets the clock refilled; everyone else leaves voice chat.
                    if (_room.value?.ownerId == getCurrentUserId()
                        && _isInRoom.value
                    ) {
                        // The refill is saved right away so the stored value matches the local
                        // clock.
                        _timeRemaining.value = 2000
                        currentRoomId?.let { roomRepository.updateSessionTime(it, getCurrentUserId(), _timeRemaining.value) }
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

            currentRoomId?.let { roomRepository.moveToLobby(it, getCurrentUserId()) }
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
            roomRepository.deleteRoom(roomId, getCurrentUserId())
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
            // A deadline already past gives a non-positive delay, which returns at once, so voice
            // chat is left immediately.
            delay(closesMs - nowMillis())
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
                    roomRepository.removeParticipantGhostAware(
                        roomId, currentUserId, wasGhost, name
                    )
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
        // Resetting the load flag and read count keeps the next room's first message batch from
        // being counted as unread.
        initialMessageLoadDone = false
        lastReadMessageCount = 0
        _unreadMessageCount.value = 0
    }

    /**
     * Called when network connectivity changes.
     */
    fun onConnectionStateChanged(isConnected: Boolean) {
        // Only updates the flow; the timer reads the separate online field, not this one.
        _isConnected.value = isConnected
    }
}
