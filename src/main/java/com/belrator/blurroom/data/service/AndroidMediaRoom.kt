/*
 * Adapts a LiveKit Room to the MediaRoom interface by mapping its connection state, turning its
 * event stream into flows, and listing active camera tracks keyed by participant identity.
 * Connect, microphone and camera calls pass straight to the room or its local participant, and
 * close disconnects before releasing the room. CameraVideo hosts a TextureViewRenderer in Compose
 * and attaches the feed's track once the view exists, detaching it when the effect is disposed.
 */
package com.belrator.blurroom.data.service

import androidx.compose.foundation.background
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.viewinterop.AndroidView

import io.livekit.android.events.RoomEvent
import io.livekit.android.renderer.TextureViewRenderer
import io.livekit.android.room.Room
import io.livekit.android.room.participant.LocalParticipant
import io.livekit.android.room.track.Track
import io.livekit.android.room.track.TrackException
import io.livekit.android.room.track.VideoTrack

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map

import livekit.org.webrtc.RendererCommon
import livekit.org.webrtc.VideoSink

/**
 * [MediaRoom] — LiveKit tabanlı Android tarafı; kamera videosunu oda içinde gösterir.
 */
internal class AndroidMediaRoom(private val room: Room) : MediaRoom {

    override val state: MediaRoomState
        get() = when (room.state) {
            Room.State.CONNECTING -> MediaRoomState.CONNECTING
            Room.State.CONNECTED -> MediaRoomState.CONNECTED
            Room.State.RECONNECTING -> MediaRoomState.RECONNECTING
            Room.State.DISCONNECTED -> MediaRoomState.DISCONNECTED
        }

    /**
     * Each room event becomes Unit, so collectors only learn that something changed and must
     * re-read state or cameraFeeds.
     */
    override val changes: Flow<Unit> = room.events.events.map { }

    override val localSpeaking: Flow<Boolean> = room.events.events
        .filterIsInstance<RoomEvent.ActiveSpeakersChanged>()
        .map { event ->
            val ours = room.localParticipant.sid
            // Emits one value per ActiveSpeakersChanged event: true when a speaker's sid equals
            // the local participant's sid.
            event.speakers.any { it.sid == ours }
        }

    /** Sıra: önce kendi yayınımız, ardından remote'lar. */
    override fun cameraFeeds(): Map<String, CameraFeed> =
        (listOf(room.localParticipant) + room.remoteParticipants.values)
            .mapNotNull { participant ->
                val publication = participant.getTrackPublication(Track.Source.CAMERA)
                // Drops participants with no camera publication or whose track is not a
                // VideoTrack.
                val track = publication?.track as? VideoTrack ?: return@mapNotNull null
                if (publication.muted) return@mapNotNull null
                // Participants without an identity are skipped; if two share an identity, toMap
                // keeps the later one, so a remote entry replaces the local one.
                val playerId = participant.identity?.value ?: return@mapNotNull null
                playerId to CameraFeed(
                    id = track.sid.toString(),
                    local = participant is LocalParticipant,
                    handle = track,
                )
            }
            .toMap()

    override suspend fun connect(url: String, token: String) {
        room.connect(url, token)
    }

    override suspend fun setMicrophoneEnabled(enabled: Boolean) {
        room.localParticipant.setMicrophoneEnabled(enabled)
    }

    @Throws(TrackException.PublishException::class)
    override suspend fun setCameraEnabled(enabled: Boolean) {
        room.localParticipant.setCameraEnabled(enabled)
    }

    override fun disconnect() = room.disconnect()
    override fun close() {
        room.disconnect()
        // Disconnecting first lets the room shut down the session before release.
        room.release()
    }

    @Composable
    override fun CameraVideo(feed: CameraFeed, modifier: Modifier) {
        // Keying on the track id rebuilds the view for a new track instead of reusing a renderer
        // bound to the old one.
        key(feed.id) {
            VideoView(
                track = feed.handle as VideoTrack,
                mirror = feed.local,
                modifier = modifier.background(Color.Black),
            )
        }
    }

    /**
     * [VideoTrack]'i bir [TextureViewRenderer] içinde doldurarak (aspect fill) çizer;
     * görünüm oluşunca iz ona bağlanır, efekt bitince bağlantı kaldırılır.
     */
    @Composable
    private fun VideoView(
        track: VideoTrack,
        mirror: Boolean,
        modifier: Modifier,
    ) {
        // The factory stores the created view here, and that state change restarts the effect
        // below with a non-null renderer.
        val renderer = remember { mutableStateOf<TextureViewRenderer?>(null) }
        AndroidView(
            factory = { ctx ->
                TextureViewRenderer(ctx).also { view ->
                    room.initVideoRenderer(view)
                    // Mirroring is only set when the view is created, and it applies to the local
                    // feed.
                    view.setMirror(mirror)
                    view.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL)
                    renderer.value = view
                }
            },
            modifier = modifier,
            onRelease = { it.release() },
        )
        // The first run sees null and attaches nothing; each later run removes exactly the
        // renderer it added.
        DisposableEffect(track, renderer.value) {
            val v = renderer.value
            if (v != null) track.addRenderer(v as VideoSink)
            onDispose { if (v != null) track.removeRenderer(v as VideoSink) }
        }
    }
}
