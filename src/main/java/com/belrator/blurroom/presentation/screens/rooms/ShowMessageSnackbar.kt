/*
 * Shows a message as a snackbar, suspending the caller until the snackbar is dismissed.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.material3.SnackbarHostState

private suspend fun showMessageSnackbar(
    snackbarHostState: SnackbarHostState,
    msg: String
) {
    snackbarHostState.showSnackbar(msg)
}
