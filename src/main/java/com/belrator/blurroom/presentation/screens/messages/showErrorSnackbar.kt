/*
 * Displays the error text as given, suspending until the snackbar is dismissed.
 */
package com.belrator.blurroom.presentation.screens.messages

import androidx.compose.material3.SnackbarHostState

private suspend fun showErrorSnackbar(
    snackbarHostState: SnackbarHostState,
    error: String
) {
    snackbarHostState.showSnackbar(error)
}
