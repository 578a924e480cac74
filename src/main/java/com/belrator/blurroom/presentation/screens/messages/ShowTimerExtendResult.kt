/*
 * Shows a timer-extension snackbar: a non-null message always wins, and success only picks the
 * fallback text passed through L.
 */
package com.belrator.blurroom.presentation.screens.messages

import androidx.compose.material3.SnackbarHostState

import com.belrator.blurroom.i18n.L

internal suspend fun showTimerExtendResult(state: SnackbarHostState, message: String?, success: Boolean) {
    state.showSnackbar(message ?: L(if (success) "Süre uzatıldı" else "Hata oluştu"))
}
