/*
 * Builds a message with L from a text template and the listener's username, then shows it as a
 * snackbar.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.material3.SnackbarHostState

import com.belrator.blurroom.i18n.L

private suspend fun showUnbannedSnackbar(
    snackbarHostState: SnackbarHostState,
    listener: RoomParticipant
) {
    val text = L("{0} engeli kaldırıldı", listener.username)
    // This suspends until the snackbar is dismissed.
    snackbarHostState.showSnackbar(text)
}
