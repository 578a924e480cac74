/*
 * Turns each room snapshot into view-model state. A null snapshot only clears the room and may
 * report closure. A live snapshot refreshes participants, bans, the permanent watch, the ghost
 * watches, the closing countdown and the block flag. It also reports mute and mic-off changes,
 * moves a lobby-listed speaker back to listener, and checks the user's own presence, which can end
 * in ghost state, a kick flag or a rejoin. Order matters: the previous mic map is compared before
 * it is replaced, and creator initialization is cleared only after the lobby check has used it.
 */
package com.belrator.blurroom.presentation.screens.rooms

import com.belrator.blurroom.data.model.Room
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.shared.format.nowMillis

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first

internal class LoadRoomCollector(private val viewModel: RoomDetailViewModel, private val scope: CoroutineScope) : FlowCollector<Room?> {
    override suspend fun emit(value: Room?) {
        // The room is stored before the null check, so a deleted room also clears the room state.
        viewModel._room.value = value
        val room = value
        if (room == null) {
            // Treat room deletion as closure only when the client actually
            // joined and did not leave voluntarily.
            if (viewModel.hasJoinedRoom && !viewModel.hasLeftVoluntarily) {
                viewModel._joinError.value = L("Oda kapandı")
            }
            return
        }
        viewModel.loadParticipantsAndListeners(room)
        // Re-fetch bans on every room snapshot.
        viewModel.refreshBans(room)
        viewModel.watchPermanent(room)

        // Voice mute applied to this user in this room (stored on the room doc).
        val myRoomMuteUntil = viewModel.myVoiceMuteUntil(room)
        // Comparing with the last seen end time stops repeat notices on every snapshot; a new mute
        // with a different end time notifies again.
        if (myRoomMuteUntil != null && myRoomMuteUntil != viewModel.seenVoiceMuteUntil) {
            viewModel.seenVoiceMuteUntil = myRoomMuteUntil
            val remaining = viewModel.remainingLabel(myRoomMuteUntil)
            viewModel._roomNotification.value = L("🔇 Bir moderatör seni bu odada {0} susturdu", remaining)
        }

        viewModel.watchGhosts(room.id)
        if (viewModel._adminLevel.value >= 1) viewModel.watchOwnGhost(room.id)

        // Room closing state
        val roomClosing = room.isClosing && !room.isPermanent
        // The countdown starts only on the change into closing, so later closing snapshots do not
        // restart it; permanent rooms never count as closing.
        if (roomClosing && !viewModel._isRoomClosing.value) {
            viewModel._isRoomClosing.value = true
            viewModel.startClosingCountdown(room.closingAt)
        } else if (!roomClosing) {
            viewModel._isRoomClosing.value = false
            viewModel.closingCountdownJob?.cancel()
            viewModel._closingCountdown.value = 30
        }

        // Check if current user is room-blocked
        viewModel._isBlockedInRoom.value = viewModel.currentUserId in room.roomBlockedUsers

        // Detect mic state changes for other users
        for ((uid, isOn) in room.micStatusMap) {
            if (uid != viewModel.currentUserId) {
                val wasOn = viewModel.prevMicStatusMap[uid]
                // Only an on-to-off change notifies. A user missing from the previous map (null)
                // does not, and neither does a user with no username among participants.
                if (wasOn == true && !isOn) {
                    val username = viewModel._participants.value.find { it.userId == uid }?.username.orEmpty()
                    if (username.isNotEmpty()) {
                        viewModel._roomNotification.value = L("🔇 {0} mikrofonu kapattı", username)
                    }
                }
            }
        }
        // The map is replaced after the loop so that the next snapshot is compared with this one;
        // users missing from this snapshot are forgotten.
        viewModel.prevMicStatusMap.clear()
        viewModel.prevMicStatusMap.putAll(room.micStatusMap)

        // Listed in the lobby while mounted as a speaker: fold back to
        // listener (unless the creator's init write is still in flight).
        val selfInLobby = viewModel.currentUserId in room.lobbyUsers
        if (selfInLobby && viewModel._isInRoom.value && !viewModel.isCreatorInitializing) {
            // The notice shows only if the network came back less than 60 seconds ago; for
            // example, 20 seconds ago gives the notice, while 90 seconds ago demotes silently.
            val silenceStreak = nowMillis() - viewModel.lastNetworkReturnAt < 60_000
            if (silenceStreak) {
                viewModel._roomNotification.value =
                    L("Bağlantın 30 sn'den uzun koptu · dinleyiciye alındın")
            }
            viewModel._isInRoom.value = false
            viewModel._isMicEnabled.value = false
            viewModel._timeRemaining.value = 0
            viewModel.moveFromParticipantsToListeners()
        }

        // Initialization ends once the user appears in currentUsers; until then the lobby demotion
        // above is held off.
        if (viewModel.isCreatorInitializing && viewModel.currentUserId in room.currentUsers) {
            viewModel.isCreatorInitializing = false
        }

        // hasSeenSelfInRoom must be set first, so absence is not acted on before the user has ever
        // appeared in the lists.
        if (viewModel.hasJoinedRoom && !viewModel.hasLeftVoluntarily && !viewModel._isGhost.value) {
            val isInRoomList = viewModel.currentUserId in room.currentUsers || selfInLobby
            when {
                isInRoomList -> {
                    viewModel.hasSeenSelfInRoom = true
                }
                viewModel.hasSeenSelfInRoom -> {
                    // No longer listed after having been seen: either an own ghost
                    // session in this room (admins only), a moderation removal, or a drop.
                    val ghost =
                        if (viewModel._adminLevel.value >= 1) {
                            // first() waits for one ghost emission; any failure other than
                            // cancellation becomes null, so the check falls through to
                            // moderation or rejoin.
                            scope.runCatching {
                                viewModel.adminRepository.observeGhost(viewModel.currentUserId).first()
                            }.onFailure { if (it is CancellationException) throw it }.getOrNull()
                        } else {
                            null
                        }
                    when {
                        // An own ghost session in this same room takes precedence; after that, a
                        // moderation removal sets the kicked flag, and anything else is treated as
                        // a drop and rejoined.
                        ghost != null && ghost.ghostMode && ghost.roomId == room.id ->
                            if (!viewModel._isGhost.value) viewModel.enterGhostState(room.id)
                        viewModel.removedByModeration(room) -> viewModel._isKicked.value = true
                        else -> viewModel.rejoinAfterDrop(room)
                    }
                }
            }
        }
    }
}
