package com.belrator.blurroom.presentation.screens.rooms

/**
 * Odadan çıkış. Ghost modda yönetici deposu üzerinden sessiz ayrılış,
 * normal modda oda deposu üzerinden klasik ayrılış.
 */
internal class LeaveRoomAction(
    private val ghost: Boolean,
    private val viewModel: RoomDetailViewModel,
    private val roomId: String,
    private val name: String,
) {
    suspend operator fun invoke() {
        // Ghost leave takes only the room id; a normal leave also passes the current user id and
        // name.
        if (ghost) viewModel.adminRepository.ghostLeave(roomId)
        else viewModel.roomRepository.leaveRoom(roomId, viewModel.currentUserId, name)
    }
}
