/*
 * Reports a password-change outcome in the snackbar and blanks the three password states only
 * after success.
 */
package com.belrator.blurroom.presentation.screens.settings

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

/** Shows password-change result and clears all fields on success. */
internal suspend fun showPasswordChangeResult(
    snackbarHostState: SnackbarHostState,
    msg: String,
    success: Boolean,
    currentPassword: MutableState<String>,
    newPassword: MutableState<String>,
    confirmPassword: MutableState<String>,
) {
    // showSnackbar suspends until the snackbar is dismissed, so the fields clear only after the
    // message goes away.
    snackbarHostState.showSnackbar(msg)
    if (success) {
        currentPassword.value = ""
        newPassword.value = ""
        confirmPassword.value = ""
    }
}
