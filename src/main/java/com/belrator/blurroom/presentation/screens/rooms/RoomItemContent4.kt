/*
 * Draws the room at list index i as a ModernRoomCard with its usernames and total user count; a
 * tap hands openRoom the same room and count that the card shows.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.belrator.blurroom.data.model.Room

internal class RoomItemContent4(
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
        // Reading the State during composition makes this row recompose when the username map
        // changes.
        val map = roomUsernames.value
        val roomId = room.id
        // A room with no entry in the map shows an empty name list.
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
