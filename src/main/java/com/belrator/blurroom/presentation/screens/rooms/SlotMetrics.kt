/*
 * Plain holder of four Dp measurements with no behaviour of its own.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.ui.unit.Dp

class SlotMetrics(
    val avatar: Dp,
    val top: Dp,
    val bottom: Dp,
    val gap: Dp,
)
