/*
 * Shows a fixed snackbar about the microphone permission that voice messages need, and suspends
 * until it is dismissed.
 */
package com.belrator.blurroom.presentation.screens.messages

import androidx.compose.material3.SnackbarHostState

import com.belrator.blurroom.i18n.L

internal suspend fun showMicPermissionNeeded(state: SnackbarHostState) {
    state.showSnackbar(L("Sesli mesaj için mikrofon izni gerekli"))
}
