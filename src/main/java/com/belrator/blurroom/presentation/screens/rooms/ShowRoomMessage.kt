/*
 * Shows the given text in a snackbar and suspends until it is dismissed or acted on.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.material3.SnackbarHostState

internal suspend fun SnackbarHostState.showRoomMessage(
    msg: String,
) = showSnackbar(msg)
