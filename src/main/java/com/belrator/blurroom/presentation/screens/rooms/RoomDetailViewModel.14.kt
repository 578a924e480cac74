/*
 * Drives a room detail screen by following the current user's session in a room, spending gold to
 * extend another member's time and removing members from the room. Session updates come through
 * one collecting job that each new call replaces. Action results go out through callbacks and the
 * notification and extension flows. Both actions need currentRoomId set before they reach the room
 * repository.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belrator.blurroom.data.repository.RoomRepository
import com.belrator.blurroom.data.repository.UserRepository
import com.belrator.blurroom.i18n.L
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class RoomDetailViewModel(
    private val roomRepository: RoomRepository,
    private val userRepository: UserRepository,
) : ViewModel() {

    private val _goldAmount = MutableStateFlow(0)
    private val _isPremium = MutableStateFlow(false)
    /**
     * Holds the single live session collector, so a new room replaces it instead of adding a
     * second one.
     */
    private var sessionTimerJob: Job? = null
    private var currentRoomId: String? = null
    private val _roomNotification = MutableStateFlow<String?>(null)
    private val _timeExtended = MutableSharedFlow<Unit>()

    private fun observeUserSession(roomId: String) {
        // Cancelling first stops two collectors from writing the same session state at once.
        sessionTimerJob?.cancel()
        sessionTimerJob = viewModelScope.launch {
            roomRepository.getUserSession(roomId, getCurrentUserId()).collect { sess ->
                if (sess != null) {
                    _currentSession.value = sess
                    startSessionTimer(sess.expiresAt)
                } else {
                    // With no session, the remaining time falls back to 20 * 60 = 1200 seconds.
                    _timeLeft.value = 20 * 60
                }
            }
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
}
