/*
 * Renders one listener row of a room's participant list by index and wires up its actions. Tapping
 * another user stores them in selectedParticipant and sets showListeners to false. The kick action
 * runs in the given coroutine scope and shows the view model's reply in the snackbar.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class ParticipantListenerItemContent(
    private val items: List<RoomParticipant>,
    private val currentUserId: String,
    private val listenersBlockedUsers: List<String>,
    private val isOwner: Boolean,
    private val viewModel: RoomDetailViewModel,
    private val scope: CoroutineScope,
    private val showListeners: MutableState<Boolean>,
    private val selectedParticipant: MutableState<RoomParticipant?>,
    private val snackbarHostState: SnackbarHostState,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val participant = items[index]
        // The current user's own entry is not clickable
        val onClick: (() -> Unit)? =
            if (participant.userId != currentUserId) {
                {
                    selectedParticipant.value = participant
                    showListeners.value = false
                }
            } else {
                null
            }
        // The third argument is true when this participant's id appears in listenersBlockedUsers,
        // found by a list search on each composition.
        ListenerItem(
            participant,
            isOwner,
            participant.userId in listenersBlockedUsers,
            {
                // The call runs inside the launched coroutine, so kickListener may suspend. Its
                // returned value becomes the snackbar message.
                scope.launch {
                    snackbarHostState.showSnackbar(viewModel.kickListener(participant.userId))
                }
            },
            onClick = onClick,
        )
    }
}
