/*
 * Decides whether the current user may enter a room, then either opens it through the controller
 * or explains the refusal in a snackbar. roomCardAction builds a RoomEntryAction and runs it at
 * once. The checks run in order and the first failing one returns, so at most one message shows.
 * Snackbars launch on the given scope, so invoke does not wait for them.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.material3.SnackbarHostState
import com.belrator.blurroom.data.model.Room
import com.belrator.blurroom.presentation.navigation.ActiveRoomController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class RoomEntryAction(
    private val room: Room,
    private val currentUserId: String,
    private val scope: CoroutineScope,
    private val isAppAdmin: Boolean,
    private val totalUsers: Int,
    private val activeRoom: ActiveRoomController,
    private val snackbarHostState: SnackbarHostState,
) : () -> Unit {
    override fun invoke() {
        // Only the owner gets into a closing room; admins skip the lock and kick checks but not
        // this one or the full check.
        if (room.isClosing && room.ownerId != currentUserId) {
            scope.launch { snackbarHostState.showSnackbar("Oda kapanıyor, şu an katılamazsınız") }
            return
        }
        if (!isAppAdmin && lockedFor(room, currentUserId)) {
            scope.launch { snackbarHostState.showSnackbar("Kilitli oda 🔒 Girmek için davet gerekli") }
            return
        }
        if (!isAppAdmin && room.kickedUsers.contains(currentUserId)) {
            scope.launch {
                snackbarHostState.showSnackbar(
                    "Bu odadan çıkarıldın · oda kapanana kadar giremezsin",
                )
            }
            return
        }
        // A user already in the room or its lobby passes even when full, e.g. capacity 10,
        // totalUsers 10, user in lobby: open still runs.
        if (totalUsers >= room.capacity &&
            !room.currentUsers.contains(currentUserId) &&
            !room.lobbyUsers.contains(currentUserId)
        ) {
            scope.launch { snackbarHostState.showSnackbar("Oda dolu!") }
            return
        }
        activeRoom.open(room.id)
    }
}

/** The live-room card's tap: the entry checks, then [ActiveRoomController.open]. */
internal fun roomCardAction(
    room: Room,
    currentUserId: String,
    scope: CoroutineScope,
    isAppAdmin: Boolean,
    totalUsers: Int,
    activeRoom: ActiveRoomController,
    snackbarHostState: SnackbarHostState,
) = RoomEntryAction(room, currentUserId, scope, isAppAdmin, totalUsers, activeRoom, snackbarHostState)()
