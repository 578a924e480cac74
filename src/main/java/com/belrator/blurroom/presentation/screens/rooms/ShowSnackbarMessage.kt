/*
 * Shows the given message in the snackbar host for the short duration, suspending until the
 * snackbar is dismissed.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState

suspend fun showSnackbarMessage(snackbarHostState: SnackbarHostState, message: String) {
    snackbarHostState.showSnackbar(
        message = message,
        duration = SnackbarDuration.Short
    )
}
