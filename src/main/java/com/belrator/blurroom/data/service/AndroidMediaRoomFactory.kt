/*
 * Creates LiveKit rooms wrapped as MediaRoom. When speaker is true the room uses the call audio
 * type, otherwise the media audio type. Each new room is attached to CallAudioRoute before it is
 * returned. resetAudio puts the audio manager back into normal mode with the speakerphone off.
 */
package com.belrator.blurroom.data.service

import android.content.Context
import android.media.AudioManager

import io.livekit.android.AudioOptions
import io.livekit.android.AudioType
import io.livekit.android.LiveKit
import io.livekit.android.LiveKitOverrides

/**
 * LiveKit odası üretir — hoparlör kipinde arama ses türü, değilse medya ses türü kullanılır.
 */
class AndroidMediaRoomFactory(private val context: Context) : MediaRoomFactory {
    override fun create(speaker: Boolean): MediaRoom {
        if (!speaker) {
            context.getSystemService(AudioManager::class.java)?.mode = AudioManager.MODE_NORMAL
        }
        val room = LiveKit.create(
            context.applicationContext,
            overrides = LiveKitOverrides(
                audioOptions = AudioOptions(
                    audioOutputType = if (speaker) AudioType.CallAudioType() else AudioType.MediaAudioType(),
                ),
            ),
        )
        CallAudioRoute.attach(room)
        return AndroidMediaRoom(room)
    }

    /** Ses kipini normale döndürür ve hoparlörü kapatır. */
    override fun resetAudio() {
        // If the audio manager service is unavailable, this call does nothing.
        context.getSystemService(AudioManager::class.java)?.apply {
            mode = AudioManager.MODE_NORMAL
            isSpeakerphoneOn = false
        }
    }
}
