/*
 * Shows a long snackbar built from the missing gold cost with a buy action, and raises the
 * showBuyGold flag if the user taps that action.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.MutableState

import com.belrator.blurroom.i18n.L

suspend fun showBuyGoldPrompt(
    snackbarHostState: SnackbarHostState,
    cost: Int,
    showBuyGold: MutableState<Boolean>
) {
    val result = snackbarHostState.showSnackbar(
        message = L("Yetersiz altın: {0} altın gerekli", cost),
        actionLabel = L("Altın al"),
        duration = SnackbarDuration.Long
    )
    // Only a tap on the action gives ActionPerformed; a timeout or swipe leaves showBuyGold
    // unchanged.
    if (result == SnackbarResult.ActionPerformed) showBuyGold.value = true
}
