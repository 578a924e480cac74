/*
 * Shows a fixed invalid-amount snackbar by launching a coroutine in the caller's scope.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.material3.SnackbarHostState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun ShowInvalidAmountSnackbar(scope: CoroutineScope, snackbarHostState: SnackbarHostState) {
    // Launching lets this function return without waiting for the snackbar.
    scope.launch { snackbarHostState.showSnackbar("Geçersiz miktar") }
}
