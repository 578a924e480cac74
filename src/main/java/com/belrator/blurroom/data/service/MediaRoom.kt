/*
 * Describes what shared UI code can do with a media room. Callers connect with a url and token,
 * toggle camera and microphone, and re-read state, feeds and link qualities whenever changes
 * emits. They finish with close or disconnect to release resources.
 */
package com.belrator.blurroom.data.service

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import io.livekit.android.room.track.TrackException
import kotlinx.coroutines.flow.Flow

/**
 * A media room as far as shared code can see: the [state], the [changes]
 * signal, control verbs, the composable camera renderer, and explicit teardown.
 */
interface MediaRoom {
    /**
     * Read again after each changes emission, because changes carries no payload.
     */
    val state: MediaRoomState

    /** A "something changed" signal. */
    val changes: Flow<Unit>

    /** Whether the local microphone is speaking. */
    val localSpeaking: Flow<Boolean>

    /** Connect over [url] with [token]. */
    suspend fun connect(url: String, token: String)

    /** Disconnect and release platform resources. */
    fun close()

    /**
     * Callers must be ready for TrackException.PublishException when the camera track cannot be
     * published.
     */
    @Throws(TrackException.PublishException::class)
    suspend fun setCameraEnabled(enabled: Boolean)

    /**
     * Declares no exception, unlike setCameraEnabled.
     */
    suspend fun setMicrophoneEnabled(enabled: Boolean)

    /** Per-identity link quality. Empty by default. */
    fun linkQualities(): Map<String, LinkQuality> = emptyMap()

    /** Defaults to [close]. */
    fun disconnect() = close()

    /** Camera feeds, keyed by identity. */
    fun cameraFeeds(): Map<String, CameraFeed>

    /** Renders [feed] with [modifier]. */
    @Composable
    fun CameraVideo(feed: CameraFeed, modifier: Modifier)
}
