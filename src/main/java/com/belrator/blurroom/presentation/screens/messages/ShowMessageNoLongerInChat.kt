/*
 * Shows a snackbar saying a quoted message is gone, and suspends until it is dismissed.
 */
package com.belrator.blurroom.presentation.screens.messages

import androidx.compose.material3.SnackbarHostState

import com.belrator.blurroom.i18n.L

internal suspend fun showMessageNoLongerInChat(state: SnackbarHostState) {
    state.showSnackbar(L("Bu mesaj artık sohbette yok"))
}
