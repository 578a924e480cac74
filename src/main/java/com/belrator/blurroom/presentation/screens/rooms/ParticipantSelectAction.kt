/*
 * Click handler that hides the listeners view and then records the given listener as the selected
 * participant. Both steps write Compose state, so any UI reading either value recomposes.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.runtime.MutableState

internal class ParticipantSelectAction(
    private val listener: RoomParticipant,
    private val showListenersDelegate: MutableState<Boolean>,
    private val selectedParticipantDelegate: MutableState<RoomParticipant?>
) : Function0<Unit> {
    override fun invoke() {
        showListenersDelegate.value = false
        selectedParticipantDelegate.value = listener
    }
}
