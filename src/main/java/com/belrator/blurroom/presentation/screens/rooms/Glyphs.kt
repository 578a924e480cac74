package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.ui.text.TextLayoutResult

/** Önceden ölçülmüş emoji glifleri. */
private class Glyphs(
    val main: TextLayoutResult,
    val cloud: TextLayoutResult,
    val party: TextLayoutResult
)
