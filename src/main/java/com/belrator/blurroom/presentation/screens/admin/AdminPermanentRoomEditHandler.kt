/*
 * Click callback that stores its room in the shared editing state, making it the edited room.
 */
package com.belrator.blurroom.presentation.screens.admin

import androidx.compose.runtime.MutableState

internal class AdminPermanentRoomEditHandler(private val room: PermanentRoomConfig, private val editing: MutableState<PermanentRoomConfig?>) : () -> Unit {
    override fun invoke() { editing.value = room }
}
