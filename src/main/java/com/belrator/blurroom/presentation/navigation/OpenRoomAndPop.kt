/*
 * Opens a room through the active-room controller, then pops the current screen off the back
 * stack.
 */
package com.belrator.blurroom.presentation.navigation

import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope

/**
 * Odayı [ActiveRoomController] üzerinden açar ve bulunulan ekranı geri yığından çıkarır.
 */
internal class OpenRoomAndPop(
    private val activeRoom: ActiveRoomController,
    private val roomId: String,
    private val isCreator: Boolean,
    private val navController: NavHostController,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // popBackStack runs only after open returns, so the room is opened before the screen is
        // left.
        activeRoom.open(roomId, isCreator)
        navController.popBackStack()
    }
}
