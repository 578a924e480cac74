// Stand-in for LiveKit's Room: a local room without a server. connect moves it to CONNECTED,
// the local participant keeps its microphone and camera, and the events flow reports the local
// participant as the active speaker while its microphone is on.
package io.livekit.android.room

import android.content.Context
import io.livekit.android.AudioType
import io.livekit.android.audio.AudioSwitchHandler
import io.livekit.android.events.EventListenable
import io.livekit.android.events.RoomEvent
import io.livekit.android.renderer.TextureViewRenderer
import io.livekit.android.room.participant.LocalParticipant
import io.livekit.android.room.participant.Participant
import io.livekit.android.room.participant.RemoteParticipant
import kotlinx.coroutines.flow.MutableSharedFlow

class Room internal constructor(context: Context, val audioOutputType: AudioType) {
    enum class State { CONNECTING, CONNECTED, RECONNECTING, DISCONNECTED }

    private val flow = MutableSharedFlow<RoomEvent>(extraBufferCapacity = 64)

    @Volatile
    var state: State = State.DISCONNECTED
        private set

    val events = EventListenable<RoomEvent>(flow)

    val localParticipant = LocalParticipant(this)

    /** Nobody else joins a local room. */
    val remoteParticipants: Map<Participant.Identity, RemoteParticipant> = emptyMap()

    var audioSwitchHandler: AudioSwitchHandler? = AudioSwitchHandler(context)
        private set

    var url: String? = null
        private set

    suspend fun connect(url: String, token: String) {
        require(url.isNotBlank()) { "url is blank" }
        require(token.isNotBlank()) { "token is blank" }
        state = State.CONNECTING
        this.url = url
        state = State.CONNECTED
        emit(RoomEvent.Connected())
        speakersChanged()
    }

    fun disconnect() {
        if (state == State.DISCONNECTED) return
        state = State.DISCONNECTED
        emit(RoomEvent.Disconnected())
    }

    fun release() {
        disconnect()
        audioSwitchHandler?.stop()
        audioSwitchHandler = null
    }

    fun initVideoRenderer(viewRenderer: TextureViewRenderer) {
        viewRenderer.init()
    }

    internal fun emit(event: RoomEvent) {
        flow.tryEmit(event)
    }

    /** Reports who speaks: the local participant while connected with its microphone on. */
    internal fun speakersChanged() {
        if (state != State.CONNECTED) return
        emit(RoomEvent.ActiveSpeakersChanged(if (localParticipant.microphoneEnabled) listOf(localParticipant) else emptyList()))
    }
}
