package com.belrator.blurroom.presentation.components

import androidx.compose.ui.unit.dp
import com.belrator.blurroom.presentation.theme.accent
import com.belrator.blurroom.presentation.theme.gold
import com.belrator.blurroom.presentation.theme.rose

/** Ortak arka plan ışıltıları. */
object Glows {
    /**
     * Two glows: a stronger accent near the top-left and a faint gold one.
     */
    val Default = listOf(
        Glow(accent, 0.05f, 0.08f, 260.dp, 0.34f),
        Glow(gold, 1.00f, 0.55f, 200.dp, 0.10f),
    )
    val center = listOf(Glow(accent, 0.50f, 0.32f, 280.dp, 0.28f))
    val topRight = listOf(Glow(accent, 0.95f, 0.05f, 240.dp, 0.30f))
    /**
     * warm and danger share position and radius, differing only in colour and alpha.
     */
    val warm = listOf(Glow(gold, 0.95f, 0.04f, 230.dp, 0.16f))
    val danger = listOf(Glow(rose, 0.95f, 0.04f, 230.dp, 0.14f))
}
