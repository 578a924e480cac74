/*
 * Shows a snackbar made of the participant's username plus a fixed suffix, suspending until it
 * closes.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.material3.SnackbarHostState

internal suspend fun showUnblockedSnackbar(snackbarHostState: SnackbarHostState, roomParticipant: RoomParticipant) {
    snackbarHostState.showSnackbar(roomParticipant.username + " engeli kaldırıldı")
}
