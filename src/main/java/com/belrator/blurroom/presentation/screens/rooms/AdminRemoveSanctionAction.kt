/*
 * Reports the outcome of removing one sanction by writing a localized message to the view model's
 * room notification state, using the view model's room and admin repositories.
 */
package com.belrator.blurroom.presentation.screens.rooms

import com.belrator.blurroom.data.model.Sanction
import com.belrator.blurroom.data.model.Sanctions
import com.belrator.blurroom.i18n.L

/** Removes a sanction: room bans via the room repository, other sanctions via
 *  the admin repository; the outcome (or failure) surfaces as the notification. */
private class AdminRemoveSanctionAction(private val sanction: Sanction, private val viewModel: RoomDetailViewModel, private val targetUserId: String) {
    suspend operator fun invoke() {
        val result =
            if (sanction.type == "room") {
                viewModel.roomRepository.unbanFromRoom(sanction.roomId, targetUserId)
            } else {
                viewModel.adminRepository.removeSanction(targetUserId, sanction.type).map { L("Kaldırıldı") }
            }
        val e = result.exceptionOrNull()
        // Only failure is inspected: success shows the type's label, and a failure shows its
        // exception message, or a generic text when the message is null.
        viewModel._roomNotification.value =
            if (e == null) L("{0} kaldırıldı", Sanctions.typeLabel(sanction.type)) else (e.message ?: L("Kaldırılamadı"))
    }
}
