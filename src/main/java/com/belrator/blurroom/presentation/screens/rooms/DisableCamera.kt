/*
 * Turns off the camera of the room held in the state, and skips a null room.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.runtime.MutableState

import com.belrator.blurroom.data.service.MediaRoom

internal suspend fun disableCamera(liveKitRoom: MutableState<MediaRoom?>) {
    // Any error thrown by the call is caught and dropped.
    runCatching {
        liveKitRoom.value?.setCameraEnabled(false)
    }
}
