/*
 * A reusable graphics-layer block that draws its content at half opacity.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.GraphicsLayerScope

object HalfTransparentLayer : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        graphicsLayer.alpha = 0.5f
        // ModulateAlpha applies the alpha to each draw call rather than through an offscreen
        // buffer.
        graphicsLayer.compositingStrategy = CompositingStrategy.ModulateAlpha
    }
}
