/*
 * A callback for picking a listener: it sets showListeners to false and stores that listener as
 * the selected participant.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.runtime.MutableState

private class SelectListenerAction(
    private val listener: RoomParticipant,
    private val showListeners: MutableState<Boolean>,
    private val selectedParticipant: MutableState<RoomParticipant?>
) : () -> Unit {
    override fun invoke() = selectListener()

    private fun selectListener() {
        // Both writes go to Compose state, so composables that read them recompose with the new
        // values.
        showListeners.value = false
        selectedParticipant.value = listener
    }
}
