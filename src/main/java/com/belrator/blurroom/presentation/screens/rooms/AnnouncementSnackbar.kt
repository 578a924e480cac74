/*
 * Shows the message as a snackbar on the given host, suspending until it is dismissed.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.material3.SnackbarHostState

internal suspend fun showAnnouncementSnackbar(snackbarHostState: SnackbarHostState, message: String) {
    snackbarHostState.showSnackbar(message)
}
