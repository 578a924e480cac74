/*
 * Click callback that only stores its room in the confirmRemove state, and removes nothing itself.
 */
package com.belrator.blurroom.presentation.screens.admin

import androidx.compose.runtime.MutableState

internal class AdminPermanentRoomRemoveHandler(private val room: PermanentRoomConfig, private val confirmRemove: MutableState<PermanentRoomConfig?>) : () -> Unit {
    override fun invoke() { confirmRemove.value = room }
}
