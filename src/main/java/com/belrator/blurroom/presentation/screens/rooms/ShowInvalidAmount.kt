/*
 * Shows a fixed invalid-amount text, passed through L, in a snackbar and suspends until it closes.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.material3.SnackbarHostState

import com.belrator.blurroom.i18n.L

internal suspend fun SnackbarHostState.showInvalidAmount() =
    showSnackbar(L("Ge\u00e7ersiz miktar"))
