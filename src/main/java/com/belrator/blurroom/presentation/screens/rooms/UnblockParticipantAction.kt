/*
 * Runs when the user unblocks one participant in a room, then confirms the unblock to the user.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class UnblockParticipantAction(
    private val viewModel: RoomDetailViewModel,
    private val listener: RoomParticipant,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
) : () -> Unit {
    override operator fun invoke() {
        viewModel.unblockUserInRoom(listener.userId)
        // The unblock request is sent first, and the snackbar is launched in the scope because
        // showing it suspends.
        scope.launch { ParticipantUnblockedMessage(snackbarHostState, listener).show() }
    }
}
