/*
 * Shows a long snackbar that names the gold cost and offers a buy action. Choosing the action sets
 * showBuyGold to true.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.MutableState

private suspend fun showBuyGoldSnackbar(
    snackbarHostState: SnackbarHostState,
    cost: Int,
    showBuyGold: MutableState<Boolean>,
) {
    // Suspends until the snackbar is dismissed, times out, or has its action tapped.
    val result = snackbarHostState.showSnackbar(
        message = "Yetersiz alt\u0131n: " + cost + " alt\u0131n gerekli",
        actionLabel = "Alt\u0131n al",
        duration = SnackbarDuration.Long,
    )
    // Dismissal or timeout leaves showBuyGold unchanged.
    if (result == SnackbarResult.ActionPerformed) {
        showBuyGold.value = true
    }
}
