/*
 * Turns the camera off on the current media room, and does nothing when no room is held.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.runtime.MutableState

import com.belrator.blurroom.data.service.MediaRoom

/**
 * Disable camera
 */
private suspend fun disableCamera(liveKitRoom: MutableState<MediaRoom?>) {
    // Failures are swallowed
    runCatching {
        // No connection-state check is made before this call, and any failure is dropped.
        liveKitRoom.value?.setCameraEnabled(false)
    }
}
