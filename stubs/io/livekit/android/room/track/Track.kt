// Stand-in for LiveKit's tracks: named local tracks without media; a video track keeps the sinks
// attached to it.
package io.livekit.android.room.track

import livekit.org.webrtc.VideoSink
import java.util.UUID

open class Track(val name: String, val kind: Kind) {
    enum class Source { CAMERA, MICROPHONE, SCREEN_SHARE, UNKNOWN }
    enum class Kind { AUDIO, VIDEO }

    @JvmInline value class Sid(val value: String) {
        override fun toString() = value
    }

    val sid = Sid("TR_" + UUID.randomUUID())
}

class VideoTrack(name: String) : Track(name, Kind.VIDEO) {
    private val sinks = LinkedHashSet<VideoSink>()

    /** The sinks that would receive this track's frames. */
    val renderers: Set<VideoSink> get() = sinks

    fun addRenderer(renderer: VideoSink) {
        sinks.add(renderer)
    }

    fun removeRenderer(renderer: VideoSink) {
        sinks.remove(renderer)
    }
}

class TrackPublication(val track: Track?, val muted: Boolean)

sealed class TrackException(message: String? = null) : Exception(message) {
    class PublishException(message: String? = null) : TrackException(message)
}
