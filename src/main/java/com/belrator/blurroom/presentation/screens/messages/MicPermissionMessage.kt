/*
 * Suspends while a fixed snackbar text is shown and returns once that snackbar is dismissed or
 * acted on.
 */
package com.belrator.blurroom.presentation.screens.messages

import androidx.compose.material3.SnackbarHostState

internal suspend fun showMicPermissionMessage(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar("Sesli mesaj için mikrofon izni gerekli")
}
