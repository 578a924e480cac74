// Stand-in for the LiveKit Android SDK entry point: builds a local Room that needs no server or
// WebRTC (the real SDK's WebRTC build and native code are not available here).
package io.livekit.android

import android.content.Context
import io.livekit.android.room.Room

object LiveKit {
    /** A new room for [appContext]; the audio options only pick the output type it reports. */
    fun create(appContext: Context, overrides: LiveKitOverrides = LiveKitOverrides()): Room =
        Room(appContext.applicationContext, overrides.audioOptions?.audioOutputType ?: AudioType.CallAudioType())
}

class LiveKitOverrides(val audioOptions: AudioOptions? = null)

class AudioOptions(val audioOutputType: AudioType? = null)

/** How the room's audio is played: as a call, or as media. */
sealed class AudioType {
    class CallAudioType : AudioType()
    class MediaAudioType : AudioType()
}
