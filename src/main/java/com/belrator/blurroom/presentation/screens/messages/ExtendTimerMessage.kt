/*
 * Shows a snackbar with the given message, or, when it is null, a fixed text chosen by success.
 */
package com.belrator.blurroom.presentation.screens.messages

import androidx.compose.material3.SnackbarHostState

internal suspend fun showExtendTimerMessage(
    snackbarHostState: SnackbarHostState,
    message: String?,
    success: Boolean,
) {
    val fallback = if (success) "Süre uzatıldı" else "Hata oluştu"
    snackbarHostState.showSnackbar(message ?: fallback)
}
