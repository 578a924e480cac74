/*
 * Waits three seconds, then asks the view model to reconnect only if the room reports
 * DISCONNECTED; a null room does nothing.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.runtime.MutableState

import com.belrator.blurroom.data.service.MediaRoom
import com.belrator.blurroom.data.service.MediaRoomState

import kotlinx.coroutines.delay

suspend fun reconnectIfDisconnected(
    viewModel: RoomDetailViewModel,
    liveKitRoom: MutableState<MediaRoom?>
) {
    delay(3000)
    if (liveKitRoom.value?.state == MediaRoomState.DISCONNECTED)
        viewModel.reconnectAfterNetworkReturn()
}
