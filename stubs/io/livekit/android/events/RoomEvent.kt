// Stand-in for LiveKit's room events: the events a local stand-in Room emits.
package io.livekit.android.events

import io.livekit.android.room.participant.Participant
import kotlinx.coroutines.flow.SharedFlow

/** Holds a room's event stream as [events]. */
class EventListenable<T>(val events: SharedFlow<T>)

sealed class RoomEvent {
    /** The room reached CONNECTED. */
    class Connected : RoomEvent()

    /** The room left the call. */
    class Disconnected : RoomEvent()

    /** The participants now speaking; the local one while its microphone is on. */
    class ActiveSpeakersChanged(val speakers: List<Participant>) : RoomEvent()

    /** A local track was published or unpublished (microphone or camera turned on or off). */
    class TrackPublicationChanged(val participant: Participant) : RoomEvent()
}
