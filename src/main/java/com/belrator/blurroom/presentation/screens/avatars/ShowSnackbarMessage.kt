/*
 * Suspends while the snackbar host shows message, so it must run in a coroutine.
 */
package com.belrator.blurroom.presentation.screens.avatars

import androidx.compose.material3.SnackbarHostState

private suspend fun showSnackbarMessage(snackbar: SnackbarHostState, message: String) {
    snackbar.showSnackbar(message)
}
