/*
 * Click handler that asks the view model to lift the room ban for the banned user's id.
 */
package com.belrator.blurroom.presentation.screens.rooms

internal class UnbanFromRoomAction(
    private val viewModel: RoomDetailViewModel,
    private val bannedUser: RoomDetailViewModel.BannedUser
) : Function0<Unit> {
    override fun invoke() {
        viewModel.unbanFromRoom(bannedUser.userId)
    }
}
