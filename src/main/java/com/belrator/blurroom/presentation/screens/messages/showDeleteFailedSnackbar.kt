/*
 * Shows a fixed text in the snackbar host, suspending until it is dismissed.
 */
package com.belrator.blurroom.presentation.screens.messages

import androidx.compose.material3.SnackbarHostState

private suspend fun showDeleteFailedSnackbar(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar("Mesaj silinemedi")
}
