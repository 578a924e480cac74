/*
 * Shows an already-built message string in a snackbar, suspending while the snackbar is up.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.material3.SnackbarHostState

class RoomMessageSnackbar(private val snackbarHostState: SnackbarHostState, private val msg: String) {
    public suspend fun show() {
        snackbarHostState.showSnackbar(message = msg)
    }
}
