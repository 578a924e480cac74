/*
 * Shows a snackbar saying a participant was unblocked, built from a localized template through L
 * with their username.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.material3.SnackbarHostState
import com.belrator.blurroom.i18n.L

class ParticipantUnblockedMessage(
    private val snackbarHostState: SnackbarHostState,
    private val participant: RoomParticipant,
) {
    public suspend fun show() {
        val s = L("{0} engeli kaldırıldı", participant.username)
        snackbarHostState.showSnackbar(message = s)
    }
}
