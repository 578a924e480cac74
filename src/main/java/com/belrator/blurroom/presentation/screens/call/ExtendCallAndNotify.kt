/*
 * Asks the view model to extend the call, reports the outcome in a snackbar, and then clears the
 * extending flag.
 */
package com.belrator.blurroom.presentation.screens.call

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import com.belrator.blurroom.data.remote.newRequestId

internal suspend fun extendCallAndNotify(
    callViewModel: CallViewModel,
    callId: String,
    extendRequestIdDelegate: MutableState<String>,
    snackbarHostState: SnackbarHostState,
    extendingDelegate: MutableState<Boolean>,
) {
    val result = callViewModel.extendCall(callId, extendRequestIdDelegate.value)
    result
        .onSuccess {
            // A new request ID is drawn only on success, so a retry after a failure sends the same
            // ID again.
            extendRequestIdDelegate.value = newRequestId()
            if (it.addedMinutes > 0) {
                snackbarHostState.showSnackbar("Süre +${it.addedMinutes} dk uzatıldı")
            }
        }
        .onFailure {
            snackbarHostState.showSnackbar(it.message ?: "Süre uzatılamadı")
        }
    // This runs after either branch and only once any snackbar is dismissed, because showSnackbar
    // suspends until then.
    extendingDelegate.value = false
}
