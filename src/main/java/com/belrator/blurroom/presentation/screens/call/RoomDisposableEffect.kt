/*
 * Cleans up a call when its effect leaves composition by closing any held room, clearing the
 * shared state and stopping call audio.
 */
package com.belrator.blurroom.presentation.screens.call

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

import com.belrator.blurroom.data.service.CallAudio
import com.belrator.blurroom.data.service.MediaRoom

class RoomDisposableEffect(
    private val callAudio: CallAudio,
    private val roomState: MutableState<MediaRoom?>
) : DisposableEffectResult {
    override fun dispose() {
        roomState.value?.close()
        // Nulling the state makes a repeat dispose skip close.
        roomState.value = null
        callAudio.stop()
    }
}
