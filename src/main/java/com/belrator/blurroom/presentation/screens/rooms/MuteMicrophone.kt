/*
 * Forces the microphone off on a connected media room, whatever its current setting, instead of
 * flipping it.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.runtime.MutableState

import com.belrator.blurroom.data.service.MediaRoom
import com.belrator.blurroom.data.service.MediaRoomState

/**
 * Stop microphone audio capture
 */
private suspend fun muteMicrophone(liveKitRoom: MutableState<MediaRoom?>) {
    // Failures are swallowed
    runCatching {
        // A null room, or any state other than CONNECTED, skips the call.
        if (liveKitRoom.value?.state == MediaRoomState.CONNECTED) {
            liveKitRoom.value?.setMicrophoneEnabled(false)
        }
    }
}
