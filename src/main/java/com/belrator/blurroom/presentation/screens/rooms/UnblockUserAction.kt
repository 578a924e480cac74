/*
 * Click handler that asks the view model to unblock the listener in the room by user id, then
 * shows a snackbar naming that listener.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.material3.SnackbarHostState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class UnblockUserAction(
    private val viewModel: RoomDetailViewModel,
    private val listener: RoomParticipant,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState
) : Function0<Unit> {
    override fun invoke() {
        viewModel.unblockUserInRoom(listener.userId)
        // invoke cannot suspend, so the suspending snackbar call runs in a coroutine launched in
        // the given scope.
        scope.launch {
            showUnblockedSnackbar(snackbarHostState, listener)
        }
    }
}
