/*
 * Turns the microphone of the current media room to the opposite of the value in isMicEnabled, but
 * only while the room is connected. Nothing is written back to isMicEnabled here.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.belrator.blurroom.data.service.MediaRoom
import com.belrator.blurroom.data.service.MediaRoomState

/**
 * Toggle microphone (mute/unmute)
 */
internal suspend fun toggleMicrophone(
    liveKitRoom: MutableState<MediaRoom?>,
    isMicEnabled: State<Boolean>
) {
    try {
        val room = liveKitRoom.value
        // A null room also fails this check, because a null state never equals CONNECTED. For
        // example, with isMicEnabled true, the call below passes false.
        if (room?.state == MediaRoomState.CONNECTED) {
            // Service üzerinde toggle yapmalıyız - şu anki state'e göre aç/kapat
            liveKitRoom.value?.setMicrophoneEnabled(!isMicEnabled.value)
        }
    } catch (e: Exception) {
        // Any exception is only printed, so callers never see a failure.
        println("⚠️ Mikrofon toggle hatası: ${e.message}")
    }
}
