/*
 * Mirrors the observed user record into the view model: gold balance, username and restriction end
 * times, then refreshes blocks. It tells the user why their voice is blocked while they are in the
 * room. Null emissions are ignored, so earlier values stay in place.
 */
package com.belrator.blurroom.presentation.screens.rooms

import com.belrator.blurroom.data.model.Sanctions
import com.belrator.blurroom.data.model.User

import kotlinx.coroutines.flow.FlowCollector

private class GoldBalanceCollector(private val viewModel: RoomDetailViewModel) : FlowCollector<User?> {
    override suspend fun emit(value: User?) {
        val user = value
        if (user != null) {
            viewModel._goldAmount.value = user.goldBalance
            // A blank username never overwrites the name already known.
            if (user.username.isNotBlank()) viewModel.currentUsername = user.username
            // Live mirror of the user's restriction fields.
            viewModel._bannedUntil.value = user.bannedUntil
            viewModel.chatBannedUntil = user.chatBannedUntil
            viewModel.voiceMutedUntil = user.voiceMutedUntil
            viewModel.reportedUntil = user.reportedRestrictionUntil
            // This runs after all the restriction fields have been written.
            viewModel.refreshBlocks()
            // A voice sanction in force while in the room: tell the user why.
            if ((
                    Sanctions.inForce(user.voiceMutedUntil) ||
                        Sanctions.inForce(user.reportedRestrictionUntil)
                ) &&
                viewModel._isInRoom.value
            ) {
                // This fires on every emission while a restriction is in force and the user is in
                // the room, not only when the restriction changes.
                viewModel._roomNotification.value = viewModel.voiceBlockText()
            }
        }
    }
}
