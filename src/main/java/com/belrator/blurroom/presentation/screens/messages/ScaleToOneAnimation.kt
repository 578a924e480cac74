/*
 * Animates the scale back to 1 using the Animatable's default animation spec.
 */
package com.belrator.blurroom.presentation.screens.messages

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal suspend fun animateScaleToOne(scale: Animatable<Float, AnimationVector1D>) {
    scale.animateTo(1f)
}
