/*
 * Turns the media room's microphone on or off by inverting newMuted, and does nothing when no room
 * is set.
 */
package com.belrator.blurroom.presentation.screens.call

import androidx.compose.runtime.MutableState

import com.belrator.blurroom.data.service.MediaRoom

internal suspend fun setMicrophone(
    newMuted: Boolean,
    roomDelegate: MutableState<MediaRoom?>,
) {
    // Failures while toggling the microphone are ignored.
    runCatching { roomDelegate.value?.setMicrophoneEnabled(!newMuted) }
}
