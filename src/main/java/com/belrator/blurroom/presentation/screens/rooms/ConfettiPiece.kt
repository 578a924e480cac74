/*
 * Holds immutable per-piece confetti values; color is an Int, not a Compose Color.
 */
package com.belrator.blurroom.presentation.screens.rooms

private class ConfettiPiece(
    val x: Float,
    val delay: Float,
    val speed: Float,
    val phase: Float,
    val spin: Float,
    val color: Int,
)
