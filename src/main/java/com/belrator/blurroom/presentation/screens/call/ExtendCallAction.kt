/*
 * Sends one extend request and reports its outcome. Clearing extending at the end lets the state
 * collector announce later limit increases again.
 */
package com.belrator.blurroom.presentation.screens.call

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import com.belrator.blurroom.data.remote.newRequestId
import com.belrator.blurroom.i18n.L

/** Aramanın süresini uzatır: başarıda yeni istek kimliği üretir ve eklenen dakikayı, hatada mesajı
 * snackbar ile bildirir; sonunda uzatma durumunu kapatır. */
internal suspend fun runExtendCall(
    callViewModel: CallViewModel,
    callId: String,
    extendRequestId: MutableState<String>,
    snackbarHostState: SnackbarHostState,
    extending: MutableState<Boolean>,
) {
    // The same request id is reused until a success, so retrying after a failure resends it.
    val result = callViewModel.extendCall(callId, extendRequestId.value)
    result.onSuccess {
        // A fresh id after success makes the next extension a distinct request.
        extendRequestId.value = newRequestId()
        if (it.addedMinutes > 0) {
            snackbarHostState.showSnackbar(L("Süre +{0} dk uzatıldı", it.addedMinutes))
        }
    }
    result.onFailure { snackbarHostState.showSnackbar(it.message ?: L("Süre uzatılamadı")) }
    // Reached only after any snackbar is dismissed, because showSnackbar suspends until then.
    // Extending therefore stays true while a message is shown.
    extending.value = false
}
