/*
 * Shows a snackbar after a message delete fails and suspends until it is dismissed.
 */
package com.belrator.blurroom.presentation.screens.messages

import androidx.compose.material3.SnackbarHostState

import com.belrator.blurroom.i18n.L

internal suspend fun showMessageDeleteFailed(state: SnackbarHostState) {
    state.showSnackbar(L("Mesaj silinemedi"))
}
