/*
 * Handles taps on the photo: a double tap launches handleTapZoom in the given scope, and a single
 * tap flips controlsVisible. All state is held by reference, so changes land in the caller's own
 * state objects.
 */
package com.belrator.blurroom.presentation.screens.messages

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PhotoTapHandler(
    private val scope: CoroutineScope,
    private val scale: Animatable<Float, AnimationVector1D>,
    private val offset: Animatable<Offset, AnimationVector2D>,
    private val box: MutableState<IntSize>,
    private val controlsVisible: MutableState<Boolean>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Because onDoubleTap is set, detectTapGestures reports onTap only after the double-tap
        // timeout, so a double tap never also toggles the controls; handleTapZoom receives the
        // launched coroutine as its scope.
        detectTapGestures(
            onDoubleTap = { tap ->
                scope.launch { handleTapZoom(this, scale, offset, tap, box) }
            },
            onTap = { controlsVisible.value = !controlsVisible.value },
        )
    }
}
