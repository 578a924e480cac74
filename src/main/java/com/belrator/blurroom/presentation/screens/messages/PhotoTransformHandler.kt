/*
 * Handles pinch and pan. Each gesture event computes a scale clamped to 1..5 and an offset that
 * keeps the pinch point under the fingers. It then launches applyPinchSnap to apply both.
 */
package com.belrator.blurroom.presentation.screens.messages

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.ranges.coerceIn

internal class PhotoTransformHandler(
    private val scale: Animatable<Float, AnimationVector1D>,
    private val offset: Animatable<Offset, AnimationVector2D>,
    private val scope: CoroutineScope,
    private val box: MutableState<IntSize>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // panZoomLock false lets pan and zoom mix within one gesture; rotation is ignored.
        detectTransformGestures(panZoomLock = false) { centroid, pan, zoom, _ ->
            val current = scale.value
            // Example: scale 4 with zoom 1.5 gives 6, clamped to 5.
            val newScale = (current * zoom).coerceIn(1f, 5f)
            val center = Offset(box.value.width / 2f, box.value.height / 2f)
            // Keep the point under the pinch centroid fixed while scaling.
            val anchoredOffset = offset.value - (centroid - center)
            // This uses the clamped change, so at a scale limit the offset stops moving too.
            val scaleRatio = newScale / current
            // Example: centre (500, 500), centroid (600, 500), zero offset, scale 1 to 2, no pan:
            // anchored (-100, 0), moved (-100, 0).
            val moved = anchoredOffset * scaleRatio + centroid - center + pan
            // The gesture callback is not suspending, so the snap runs in a launched coroutine.
            scope.launch { applyPinchSnap(scale, newScale, offset, moved, box) }
        }
    }
}
