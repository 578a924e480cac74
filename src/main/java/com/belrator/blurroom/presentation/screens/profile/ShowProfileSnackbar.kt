/*
 * Shows the message in a snackbar and suspends the caller until it is dismissed.
 */
package com.belrator.blurroom.presentation.screens.profile

import androidx.compose.material3.SnackbarHostState

private suspend fun showProfileSnackbar(
    snackbarHostState: SnackbarHostState,
    message: String,
) {
    snackbarHostState.showSnackbar(message = message)
}
