/*
 * Suspends until the snackbar closes, showing error or, when null, a fixed fallback message.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.material3.SnackbarHostState

internal suspend fun showRoomCreateError(
    snackbarHostState: SnackbarHostState,
    error: String?,
) {
    snackbarHostState.showSnackbar(error ?: "Oda oluşturulamadı")
}
