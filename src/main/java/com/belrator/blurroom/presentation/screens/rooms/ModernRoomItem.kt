/*
 * Draws one room of a lazy list from its index: it reads the Room, its usernames from shared State
 * and its user count from viewModel, then hands them and a remembered click handler to
 * ModernRoomCard.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.belrator.blurroom.data.model.Room
import com.belrator.blurroom.presentation.navigation.ActiveRoomController
import kotlinx.coroutines.CoroutineScope

internal class ModernRoomItem(
    private val items: List<Room>,
    private val viewModel: RoomsViewModel,
    private val currentUserId: String,
    private val scope: CoroutineScope,
    private val isAppAdmin: Boolean,
    private val activeRoom: ActiveRoomController,
    private val roomUsernames: State<Map<String, List<String>>>,
    private val snackbarHostState: SnackbarHostState,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val room = items[index]
        // Reading State.value here makes this item recompose when the usernames map changes; a
        // room missing from the map gets an empty list.
        val usernames = roomUsernames.value[room.id] ?: emptyList()
        val totalUsers = viewModel.getTotalUsersInRoom(room)
        
        // The same lambda is reused across recompositions until one of these keys changes;
        // snackbarHostState is captured by the action but is not a key.
        val onRoomClick: () -> Unit = androidx.compose.runtime.remember(room, currentUserId, scope, isAppAdmin, totalUsers, activeRoom) {
            { roomCardAction(room, currentUserId, scope, isAppAdmin, totalUsers, activeRoom, snackbarHostState) }
        }

        ModernRoomCard(
            room = room,
            usernames = usernames,
            totalUsersInRoom = totalUsers,
            currentUserId = currentUserId,
            onClick = onRoomClick
        )
    }
}
