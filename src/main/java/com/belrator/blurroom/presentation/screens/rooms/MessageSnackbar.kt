/*
 * Shows the message in a snackbar, suspending until it is dismissed.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.material3.SnackbarHostState

internal suspend fun showMessageSnackbar(snackbarHostState: SnackbarHostState, message: String) {
    snackbarHostState.showSnackbar(message)
}
