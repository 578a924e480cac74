/*
 * Snaps scale, then offset, straight to a pinch step's values without animation; the offset is
 * clamped by photoViewerClamp at the new scale.
 */
package com.belrator.blurroom.presentation.screens.messages

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntSize

internal suspend fun applyPinchSnap(
    scale: Animatable<Float, AnimationVector1D>,
    newScale: Float,
    offset: Animatable<Offset, AnimationVector2D>,
    moved: Offset,
    box: MutableState<IntSize>,
) {
    scale.snapTo(newScale)
    // At scale 1 or below the offset resets to zero, so an unzoomed image cannot stay shifted.
    val snapped = if (newScale <= 1f) Offset.Zero else photoViewerClamp(box, moved, newScale)
    offset.snapTo(snapped)
}
