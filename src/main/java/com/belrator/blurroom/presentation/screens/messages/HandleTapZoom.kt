/*
 * Handles a double tap: a zoomed image animates back to scale 1 and zero offset, and an unzoomed
 * one animates to 2.5x with the tapped point pulled toward the centre.
 */
package com.belrator.blurroom.presentation.screens.messages

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Toggles between the unzoomed view and a zoom centred on the tapped point.
internal suspend fun handleTapZoom(
    scope: CoroutineScope,
    scale: Animatable<Float, AnimationVector1D>,
    offset: Animatable<Offset, AnimationVector2D>,
    tap: Offset,
    box: MutableState<IntSize>,
) {
    // Scales up to 1.05 count as unzoomed and take the zoom-in branch.
    if (scale.value > 1.05f) {
        // Scale animates in its own coroutine, in parallel with the offset animation this call
        // awaits.
        scope.launch { animateScaleToOne(scale) }
        offset.animateTo(Offset.Zero)
    } else {
        val center = Offset(box.value.width / 2f, box.value.height / 2f)
        // Example: box 1000x2000 and tap (200, 500) give centre (500, 1000) and target (450, 750).
        val target = (center - tap) * 1.5f
        val clamped = photoViewerClamp(box, target, 2.5f)
        scope.launch { animateScaleToZoom(scale) }
        offset.animateTo(clamped)
    }
}
