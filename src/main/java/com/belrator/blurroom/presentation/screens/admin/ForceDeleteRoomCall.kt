/*
 * Sends an admin room deletion for the room id and returns the backend's result.
 */
package com.belrator.blurroom.presentation.screens.admin

import com.belrator.blurroom.data.remote.DeleteRoomRequest

private suspend fun AdminViewModel.forceDeleteRoomCall(roomId: String) =
    backend.adminDeleteRoom(DeleteRoomRequest(roomId))
