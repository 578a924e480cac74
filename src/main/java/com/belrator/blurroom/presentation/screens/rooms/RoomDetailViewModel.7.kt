/*
 * Manages the joining side of a voice room: gating a join request, asking the rewards server
 * whether this speak is free, charged or refused, moving the user into the speakers list, and
 * opening the room's audio connection. The result of each step is written to private
 * MutableStateFlows, which the UI reads. A separate coroutine collects the room's session pushes
 * into sessionClocks and rewrites other speakers' remainingTime from them. The join steps run in a
 * fixed order: the cheap local checks first, then the ban, mute and block checks, then the paid
 * server call, then the backend move.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belrator.blurroom.data.model.Room
import com.belrator.blurroom.data.remote.newRequestId
import com.belrator.blurroom.data.repository.RoomRepository
import com.belrator.blurroom.data.service.LiveKitService
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.shared.firebase.millis
import com.belrator.blurroom.shared.format.nowMillis
import com.belrator.blurroom.shared.rewards.RewardsRepository
import com.belrator.blurroom.shared.rewards.SpeakOutcome
import com.belrator.blurroom.utils.AppFeatures
import kotlin.time.TimeSource
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.koin.mp.KoinPlatform.getKoin

// Excerpt of RoomDetailViewModel. This part covers joining a voice chat, the
// speak-charge and reconnect flow, estimating other participants' remaining
// time, and checking whether the user was removed by moderation.
// Members used here but declared in other parts:
//   fun voiceBlockText(): String?
//   private fun ghostBlocked(): Boolean
//   private fun moveFromListenersToParticipants()
//   fun moveFromParticipantsToListeners()
//   class SpeakCharge
class RoomDetailViewModel : ViewModel() {
    /**
     * Resolved from Koin once, when the view model is built, so the Koin graph must be ready
     * before construction.
     */
    private val roomRepository: RoomRepository = getKoin().get()
    private val liveKitService: LiveKitService = getKoin().get()
    private val rewardsRepository: RewardsRepository = getKoin().get()


    val currentUserId: String
    private var currentUsername: String? = null

    /**
     * While this is null, joinVoiceChat stops silently just before the server speak call.
     */
    private var currentRoomId: String? = null

    private val _room = MutableStateFlow<Room?>(null)

    private val _participants = MutableStateFlow<List<RoomParticipant>>(emptyList())

    private val _isMicEnabled = MutableStateFlow(false)

    private val _isInRoom = MutableStateFlow(false)

    private val _timeRemaining = MutableStateFlow(0)

    private val _goldAmount = MutableStateFlow(0)

    private val _joinError = MutableStateFlow<String?>(null)


    private val _bannedUntil = MutableStateFlow<dev.gitlive.firebase.firestore.Timestamp?>(null)


    /**
     * A value of 1 or higher lets the user skip the phone verification gate in joinVoiceChat.
     */
    private val _adminLevel = MutableStateFlow(0)

    private val _isPremium = MutableStateFlow(false)

    private val _isBlockedInRoom = MutableStateFlow(false)

    private val _roomNotification = MutableStateFlow<String?>(null)


    // Free speaks left today, as last reported by the server.
    private val _freeSpeaksLeft = MutableStateFlow(4)


    // A speak that waits for the user to confirm the charge.
    private val _speakCharge = MutableStateFlow<SpeakCharge?>(null)

    // Set when a speak fails for lack of gold: triggers the gold prompt
    private val _goldNeeded = MutableStateFlow(0)

    // Last pushed remaining seconds of a speaker and when that push arrived.
    private class SessionClock(val seconds: Int, val at: TimeSource.Monotonic.ValueTimeMark)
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
                    sessionClocks[session.userId] = SessionClock(session.remainingTime, now)
                }
                refreshOthersRemaining()
            }
        }
    }

    // Last pushed session time per speaker, used to estimate their countdowns
    private val sessionClocks = HashMap<String, SessionClock>()

    /**
     * Returns null for a user with no push yet, and the caller then keeps that participant's
     * current time. Example: a push of 300 seconds read 20 seconds later gives 300 - 12 = 288,
     * because the elapsed time is capped.
     */
    private fun estimatedRemaining(userId: String): Int? {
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
    private fun refreshOthersRemaining() {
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

    // Phone verification gate.
    private val _phoneRequired = MutableStateFlow(false)
    /**
     * Set only by onPhoneVerified and kept in memory, so the flag lasts as long as this view model
     * does.
     */
    private var phoneVerified = false
    val phoneRequired: StateFlow<Boolean> = _phoneRequired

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
            val timeToSet = if (_isPremium.value) 500 else 300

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


    // Reconnect request the UI observes.
    private val _reconnect = MutableStateFlow<LiveKitService.Connection?>(null)
    val reconnect: StateFlow<LiveKitService.Connection?> = _reconnect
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
    private fun removedByModeration(room: Room): Boolean =
        currentUserId in room.kickedUsers ||
            currentUserId in room.roomBlockedUsers ||
            (room.roomBans[currentUserId]?.millis ?: 0L) > nowMillis()

}
