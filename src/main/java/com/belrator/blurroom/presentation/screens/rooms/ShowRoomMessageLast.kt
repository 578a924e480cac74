/*
 * Shows the text in a snackbar and returns its SnackbarResult once it closes.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.material3.SnackbarHostState

internal suspend fun SnackbarHostState.showRoomMessageLast(
    msg: String,
) = showSnackbar(msg)
