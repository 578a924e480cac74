package com.belrator.blurroom.presentation.screens.settings

import androidx.compose.material3.SnackbarHostState

/** Shows the given message in the snackbar. */
internal suspend fun showBlockedUsersMessage(
    snackbarHostState: SnackbarHostState,
    msg: String,
) {
    // Suspends until the snackbar is dismissed or times out.
    snackbarHostState.showSnackbar(msg)
}
