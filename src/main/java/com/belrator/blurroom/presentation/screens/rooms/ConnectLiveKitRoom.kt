/*
 * Creates a media room for a LiveKit connection, stores it and the connection's camera flags in
 * Compose state, then connects and reports the outcome to the view model and a toast. Any
 * exception other than cancellation from creating or connecting marks the view model
 * disconnected and shows the error text instead.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlin.coroutines.cancellation.CancellationException

import com.belrator.blurroom.data.service.LiveKitService
import com.belrator.blurroom.data.service.MediaRoom
import com.belrator.blurroom.data.service.MediaRoomFactory
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.platform.Toaster

suspend fun connectLiveKitRoom(
    connection: LiveKitService.Connection,
    viewModel: RoomDetailViewModel,
    toaster: Toaster,
    mediaRooms: MediaRoomFactory,
    liveKitSpeakerMode: MutableState<Boolean>,
    liveKitRoom: MutableState<MediaRoom?>,
    cameraCapable: MutableState<Boolean>,
    cameraGranted: MutableState<Boolean>,
    micEnabled: State<Boolean>
) {
    try {
        val lkRoom = mediaRooms.create(liveKitSpeakerMode.value)
        // The room is stored before connect, so it stays in liveKitRoom even when connect throws.
        liveKitRoom.value = lkRoom
        cameraCapable.value = connection.canPublishVideo
        cameraGranted.value = connection.cameraGranted
        lkRoom.connect(url = connection.url, token = connection.token)
        viewModel.onConnectionStateChanged(true)
        // The microphone is switched on only after a successful connect, and only if micEnabled is
        // already true.
        if (micEnabled.value) lkRoom.setMicrophoneEnabled(true)
        toaster.show(L("✅ Odaya bağlandınız"))
    } catch (e: Exception) {
        if (e is CancellationException) throw e
        viewModel.onConnectionStateChanged(false)
        toaster.show(L("❌ Bağlantı hatası: {0}", e.message), isError = true)
    }
}
