/*
 * Ties the room's lifecycle to RoomAudioService, starting it with the room name and speaker flag
 * and stopping it on close.
 */
package com.belrator.blurroom.presentation.navigation

import android.content.Context
import com.belrator.blurroom.RoomAudioService

/** Oda etkinleşince RoomAudioService'i başlatır, kapanınca durdurur. */
class AndroidPlatformScreens(private val context: Context) : PlatformScreens {
    override fun onRoomActive(roomName: String, isSpeaker: Boolean) {
        RoomAudioService.start(context, roomName, isSpeaker)
    }

    override fun onRoomClosed() {
        RoomAudioService.stop(context)
    }
}
