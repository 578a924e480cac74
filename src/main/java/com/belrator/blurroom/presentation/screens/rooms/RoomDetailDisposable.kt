/*
 * Cleans up a room screen's disposable effect when it leaves composition. It stops observing the
 * lifecycle, closes the live room and the held video room where either exists, then resets audio
 * through the factory.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.belrator.blurroom.data.service.MediaRoom
import com.belrator.blurroom.data.service.MediaRoomFactory

class RoomDetailDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val mediaRooms: MediaRoomFactory,
    private val liveKitRoomDelegate: MutableState<MediaRoom?>,
    private val videoHoldDelegate: MutableState<out Pair<MediaRoom?, *>?>,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
        val room = liveKitRoomDelegate.value
        room?.close()
        // Only the room in the first half of the held pair is closed, and the second value is left
        // untouched.
        val pair = videoHoldDelegate.value
        pair?.first?.close()
        mediaRooms.resetAudio()
    }
}
