/*
 * Shows a snackbar saying a participant was blocked, built from a localized template through L
 * with the participant's username filled in.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.material3.SnackbarHostState
import com.belrator.blurroom.i18n.L

class ParticipantBlockedMessage(
    private val snackbarHostState: SnackbarHostState,
    private val participant: RoomParticipant,
) {
    public suspend fun show() {
        val s = L("{0} odada engellendi", participant.username)
        snackbarHostState.showSnackbar(message = s)
    }
}
