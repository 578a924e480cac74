/*
 * Animates the scale to 2.5, the scale handleTapZoom clamps its offset for.
 */
package com.belrator.blurroom.presentation.screens.messages

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal suspend fun animateScaleToZoom(scale: Animatable<Float, AnimationVector1D>) {
    scale.animateTo(2.5f)
}
