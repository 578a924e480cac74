// Stand-in for LiveKit's participants: each keeps its published tracks by source; the local one
// publishes a microphone and a camera track when they are enabled.
package io.livekit.android.room.participant

import io.livekit.android.events.RoomEvent
import io.livekit.android.room.Room
import io.livekit.android.room.track.Track
import io.livekit.android.room.track.TrackPublication
import io.livekit.android.room.track.VideoTrack
import java.util.UUID

open class Participant(val sid: Sid, val identity: Identity?) {
    @JvmInline value class Sid(val value: String)
    @JvmInline value class Identity(val value: String)

    protected val publications = HashMap<Track.Source, TrackPublication>()

    fun getTrackPublication(source: Track.Source): TrackPublication? = publications[source]
}

class RemoteParticipant(sid: Sid, identity: Identity?) : Participant(sid, identity)

class LocalParticipant internal constructor(private val room: Room) :
    Participant(Sid("PA_" + UUID.randomUUID()), Identity("local")) {

    val microphoneEnabled: Boolean get() = publications.containsKey(Track.Source.MICROPHONE)

    suspend fun setMicrophoneEnabled(enabled: Boolean) {
        if (set(Track.Source.MICROPHONE, enabled) { Track("microphone", Track.Kind.AUDIO) }) room.speakersChanged()
    }

    suspend fun setCameraEnabled(enabled: Boolean) {
        set(Track.Source.CAMERA, enabled) { VideoTrack("camera") }
    }

    /** Publishes or unpublishes the [source] track; true when that changed anything. */
    private fun set(source: Track.Source, enabled: Boolean, track: () -> Track): Boolean {
        if (enabled == publications.containsKey(source)) return false
        if (enabled) publications[source] = TrackPublication(track(), muted = false) else publications.remove(source)
        room.emit(RoomEvent.TrackPublicationChanged(this))
        return true
    }
}
