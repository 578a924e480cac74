/*
 * Holds one background glow: colour, x and y position, radius and alpha.
 */
package com.belrator.blurroom.presentation.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

data class Glow(val color: Color, val x: Float, val y: Float, val radius: Dp, val alpha: Float)
