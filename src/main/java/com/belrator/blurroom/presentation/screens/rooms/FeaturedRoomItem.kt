/*
 * Composes one featured-room entry: the room at index i, its usernames from shared state and its
 * user total from the view model go to FeaturedRoomCard. The card's action is a new
 * FeaturedRoomAction, built on each composition, that holds admin status, user id, user total,
 * coroutine scope, active-room controller and snackbar host.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.belrator.blurroom.data.model.Room
import com.belrator.blurroom.presentation.navigation.ActiveRoomController

import kotlinx.coroutines.CoroutineScope

internal class FeaturedRoomItem(
    private val items: List<Room>,
    private val viewModel: RoomsViewModel,
    private val isAppAdmin: Boolean,
    private val currentUserId: String?,
    private val scope: CoroutineScope,
    private val activeRoom: ActiveRoomController,
    private val roomUsernames: State<Map<String, List<String>>>,
    private val snackbarHostState: SnackbarHostState,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, i: Int) {
        val room = items[i]
        // Rooms with no map entry show an empty name list.
        val userList = roomUsernames.value[room.id] ?: emptyList()
        val totalUsers = viewModel.getTotalUsersInRoom(room)
        FeaturedRoomCard(
            room,
            userList,
            totalUsers,
            FeaturedRoomAction(isAppAdmin, room, currentUserId, totalUsers, scope, activeRoom, snackbarHostState)
        )
    }
}
