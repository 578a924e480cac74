package com.belrator.blurroom.presentation.screens.rooms

/**
 * Position, width, rotation and animation progress values of a car.
 */
internal class CarPose(
    val x: Float, val y: Float,
    val w: Float,
    val rot: Float,
    val enter: Float,
    val rev: Float,
    val go: Float,
    val stopX: Float,
)
