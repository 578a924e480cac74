/*
 * Shows a caller-supplied message in a snackbar from the given coroutine scope.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.material3.SnackbarHostState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun ShowSnackbarText(
    scope: CoroutineScope,
    msg: String,
    snackbarHostState: SnackbarHostState
) {
    // showSnackbar suspends until the snackbar is dismissed, so launch keeps the caller from
    // blocking.
    scope.launch { snackbarHostState.showSnackbar(msg) }
}
