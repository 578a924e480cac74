/*
 * Composes one lazy-list row: items[i] becomes a ModernRoomCard with that room's usernames and
 * total user count, and the click callback passes that same count to openRoom.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.belrator.blurroom.data.model.Room

internal class RoomItemContent8(
    private val items: List<Room>,
    private val viewModel: RoomsViewModel,
    private val currentUserId: String?,
    private val openRoom: (Room, Int) -> Unit,
    private val roomUsernames: State<Map<String, List<String>>>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, i: Int) {
        val room = items[i]
        val totalUsersInRoom = viewModel.getTotalUsersInRoom(room)
        // Because this is read during composition, an update to the username map recomposes the
        // row.
        val map = roomUsernames.value
        val roomId = room.id
        // Rooms without an entry show no usernames.
        val usernames = map[roomId] ?: emptyList()
        ModernRoomCard(
            room,
            usernames,
            totalUsersInRoom,
            currentUserId,
            { openRoom.invoke(room, totalUsersInRoom) }
        )
    }
}
