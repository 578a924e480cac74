/*
 * Binds one banned user to a no-argument callback that asks the view model to lift that user's
 * room ban by userId.
 */
package com.belrator.blurroom.presentation.screens.rooms

private class UnbanUserAction(
    private val viewModel: RoomDetailViewModel,
    private val bannedUser: RoomDetailViewModel.BannedUser
) : () -> Unit {
    override fun invoke() = unbanUser()

    private fun unbanUser() {
        viewModel.unbanFromRoom(bannedUser.userId)
    }
}
