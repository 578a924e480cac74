/*
 * Immutable set of scene values, plus a seed lookup that wraps any index and a veil value that
 * depends on the camera.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color

internal class Scene(
    val t: Float,
    val secs: Float,
    val a: Offset,
    val r: Float,
    val env: Float,
    val seeds: FloatArray,
    val g: Glyphs,
    val tint: Color,
    val dp: Float,
    val cameraOn: Boolean,
    val corner: Float,
) {
    // Seed at index i, wrapped into the array's range (negative indices included).
    fun rnd(i: Int): Float {
        val values = seeds
        val l = values.size
        // With 4 seeds, i = -1 gives (-1 % 4 + 4) % 4 = 3; an empty seeds array throws
        // ArithmeticException.
        return values[((i % l + l) % l)]
    }

    val veil: Float
        get() = if (cameraOn) 0.5f else 1.0f
}
