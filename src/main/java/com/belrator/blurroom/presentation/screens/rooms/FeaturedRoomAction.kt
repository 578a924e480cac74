package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.material3.SnackbarHostState
import com.belrator.blurroom.data.model.Room
import com.belrator.blurroom.presentation.navigation.ActiveRoomController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class FeaturedRoomAction(
    private val isAppAdmin: Boolean,
    private val room: Room,
    private val currentUserId: String?,
    private val scope: CoroutineScope,
    private val activeRoom: ActiveRoomController,
    private val snackbarHostState: SnackbarHostState,
) : () -> Unit {
    override fun invoke() {
        // App admins skip the lock check. For everyone else a locked room shows a snackbar and
        // returns before open, so it is never opened.
        if (!isAppAdmin && lockedFor(room, currentUserId)) {
            scope.launch { snackbarHostState.showSnackbar("Kilitli oda 🔒 Girmek için davet gerekli") }
            return
        }
        activeRoom.open(room.id)
    }
}
