/*
 * Binds one friend to a no-argument callback that, when run, asks the view model to invite that
 * friend by friendId.
 */
package com.belrator.blurroom.presentation.screens.rooms

import com.belrator.blurroom.data.model.Friend

private class InviteFriendAction(
    private val viewModel: RoomDetailViewModel,
    private val friend: Friend
) : () -> Unit {
    override fun invoke() = inviteFriend()

    private fun inviteFriend() {
        viewModel.inviteFriend(friend.friendId)
    }
}
