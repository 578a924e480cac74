/*
 * A reusable graphics-layer block that always draws its layer at half opacity (alpha 0.5).
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.ui.graphics.GraphicsLayerScope

internal object HalfAlphaLayer : Function1<GraphicsLayerScope, Unit> {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        graphicsLayer.alpha = 0.5f
    }
}
