/*
 * Lifts one sanction from a user, sending room bans to the room repository and other types to the
 * admin repository, then shows the outcome in the snackbar.
 */
package com.belrator.blurroom.presentation.screens.admin

import com.belrator.blurroom.data.model.Sanction
import com.belrator.blurroom.data.model.Sanctions
import com.belrator.blurroom.data.model.User

private suspend fun AdminViewModel.removeSanction(sanction: Sanction, user: User) {
    // Room bans are lifted through the room repository; its result value is discarded.
    val res = if (sanction.type == "room") {
        roomRepository.unbanFromRoom(sanction.roomId, user.uid).map { }
    } else {
        adminRepository.removeSanction(user.uid, sanction.type)
    }
    // A failure with no message shows a generic fallback text.
    res.fold(
        onSuccess = { _snackbar.value = "${Sanctions.typeLabel(sanction.type)} kaldırıldı" },
        onFailure = { _snackbar.value = it.message ?: "Kaldırılamadı" },
    )
    // Reruns the current search whether removal succeeded or failed, so the list shows the new
    // state.
    searchUsers(userSearchQuery)
}
