/*
 * Creates a media room through the passed-in callback, stores it and the connection's camera flags
 * in Compose state, then joins it; both the view model and a toast learn the outcome.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.runtime.MutableState
import kotlin.coroutines.cancellation.CancellationException
import com.belrator.blurroom.data.service.LiveKitService
import com.belrator.blurroom.data.service.MediaRoom
import com.belrator.blurroom.data.service.MediaRoomFactory
import com.belrator.blurroom.presentation.platform.Toaster

/** Connects to the [MediaRoom] and reports the outcome through the toaster. */
internal suspend fun connectToRoom(
    connection: LiveKitService.Connection,
    viewModel: RoomDetailViewModel,
    toaster: Toaster,
    mediaRooms: MediaRoomFactory,
    liveKitSpeakerMode: MutableState<Boolean>,
    liveKitRoom: MutableState<MediaRoom?>,
    cameraCapable: MutableState<Boolean>,
    cameraGranted: MutableState<Boolean>,
    newLiveKitRoom: (MediaRoomFactory, MutableState<Boolean>, Boolean) -> MediaRoom?,
) {
    try {
        // The room is stored before connect, so it stays in state even if connect later fails.
        liveKitRoom.value = newLiveKitRoom(mediaRooms, liveKitSpeakerMode, connection.canPublish)
        cameraCapable.value = connection.canPublishVideo
        cameraGranted.value = connection.cameraGranted
        // A null room throws here, so the generic catch below reports it like any connection
        // error.
        val room = liveKitRoom.value ?: throw IllegalStateException("MediaRoom unavailable")
        room.connect(connection.url, connection.token)
        viewModel.onConnectionStateChanged(true)
        toaster.show("✅ Odaya bağlandınız")
    } catch (e: CancellationException) {
        // Cancellation is rethrown so it is not reported as a connection failure.
        throw e
    } catch (e: Exception) {
        viewModel.onConnectionStateChanged(false)
        toaster.show("❌ Bağlantı hatası: ${e.message}", true)
    }
}
