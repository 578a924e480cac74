/*
 * Shows the given reason as a snackbar, suspending the caller until it is dismissed.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.material3.SnackbarHostState

private suspend fun showReasonSnackbar(
    snackbarHostState: SnackbarHostState,
    reason: String
) {
    snackbarHostState.showSnackbar(reason)
}
