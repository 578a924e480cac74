/*
 * Builds the listener rows of a room's participant list by choosing tap and long-press handlers
 * for the entry at an index and passing them, with its blocked flag, to ListenerItem. A tap stores
 * that participant in the shared selectedParticipant state and hides the listener list by setting
 * showListeners to false. A long press toggles the listener's block through the view model and
 * then shows a snackbar.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.material3.SnackbarHostState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Dinleyici LazyColumn item'ı. */
private class ParticipantListenerItem(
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
    operator fun invoke(scope2: LazyItemScope, i: Int) {
        val p = items[i]
        val isMe = p.userId == currentUserId
        // The current user's own row gets a null onClick, so tapping yourself selects nothing.
        val onClick = if (!isMe) ParticipantAction(p, showListeners, selectedParticipant) else null
        ListenerItem(
            participant = p,
            isOwner = isOwner,
            blocked = listenersBlockedUsers.contains(p.userId),
            onLongClick = ParticipantMessageAction(viewModel, p, scope, snackbarHostState),
            onClick = onClick,
        )
    }
}

/** Dinleyiciye tıklanınca: katılımcıyı seçer ve dinleyici listesini kapatır. */
private class ParticipantAction(
    private val p: RoomParticipant,
    private val showListeners: MutableState<Boolean>,
    private val selectedParticipant: MutableState<RoomParticipant?>,
) : (() -> Unit) {
    override fun invoke() {
        selectedParticipant.value = p
        showListeners.value = false
    }
}

/** Dinleyicinin engel durumunu değiştirir ve sonucu snackbar ile bildirir. */
private class ParticipantMessageAction(
    private val viewModel: RoomDetailViewModel,
    private val p: RoomParticipant,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
) : (() -> Unit) {
    override fun invoke() {
        viewModel.toggleListenerBlock(p.userId)
        // showSnackbar is a suspend call, so it is launched on the given scope after the toggle is
        // requested, and its message is only the participant's username.
        scope.launch { snackbarHostState.showSnackbar(p.username) }
    }
}
