package com.belrator.blurroom.presentation.screens.settings

import androidx.compose.material3.SnackbarHostState

import com.belrator.blurroom.data.repository.AuthRepository

/** Shows the password-reset result message in the snackbar. */
internal suspend fun showPasswordResetMessage(
    snackbarHostState: SnackbarHostState,
    msg: AuthRepository.PasswordResetResult,
) {
    // Only the message text is shown; the call suspends until the snackbar is dismissed.
    snackbarHostState.showSnackbar(msg.message)
}
