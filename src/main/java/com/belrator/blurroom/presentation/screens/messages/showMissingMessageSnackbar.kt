/*
 * Shows a fixed text when ScrollToReplyAction finds no replied-to message, then suspends until
 * dismissed.
 */
package com.belrator.blurroom.presentation.screens.messages

import androidx.compose.material3.SnackbarHostState

internal suspend fun showMissingMessageSnackbar(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar("Bu mesaj artık sohbette yok")
}
