/*
 * Mirrors each emitted user record into the view model: gold balance, ban and sanction end times,
 * then calls refreshBlocks. When a voice mute or report restriction is in force while the user is
 * in the room, it posts the voice-block text as a room notification.
 */
package com.belrator.blurroom.presentation.screens.rooms

import com.belrator.blurroom.data.model.Sanctions
import com.belrator.blurroom.data.model.User
import kotlinx.coroutines.flow.FlowCollector

/**
 * Canlı hesap takibi: altın bakiyesi, yasak ve kısıtlama süreleri
 * her hesap değişikliğinde güncellenir.
 */
internal class RoomDetailGoldBalanceCollector(
    private val viewModel: RoomDetailViewModel,
) : FlowCollector<User?> {
    override suspend fun emit(user: User?) {
        // A null user leaves every field unchanged.
        if (user == null) return
        viewModel._goldAmount.value = user.goldBalance
        viewModel._bannedUntil.value = user.bannedUntil
        viewModel.chatBannedUntil = user.chatBannedUntil
        viewModel.voiceMutedUntil = user.voiceMutedUntil
        viewModel.reportedUntil = user.reportedRestrictionUntil
        viewModel.refreshBlocks()
        // Ses kısıtlaması sürüyorsa odadaki kullanıcıya bildir.
        if ((Sanctions.inForce(user.voiceMutedUntil) || Sanctions.inForce(user.reportedRestrictionUntil))
            && viewModel._isInRoom.value) {
            viewModel._roomNotification.value = viewModel.voiceBlockText()
        }
    }
}
