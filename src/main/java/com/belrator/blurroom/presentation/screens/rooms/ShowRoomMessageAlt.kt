/*
 * Shows the text in a snackbar and returns its result once it closes.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.material3.SnackbarHostState

internal suspend fun SnackbarHostState.showRoomMessageAlt(
    msg: String,
) = showSnackbar(msg)
