package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.ui.text.TextLayoutResult

/**
 * Önceden ölçülmüş emoji glifleri: three text layouts measured once when remembered, so the draw
 * lambda never re-measures emoji.
 */
internal class Glyphs(
    val main: TextLayoutResult,
    val cloud: TextLayoutResult,
    val party: TextLayoutResult
)
