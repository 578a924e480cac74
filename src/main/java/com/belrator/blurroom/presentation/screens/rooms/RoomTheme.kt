/*
 * Holds a start and an end Compose color, and is visible only within this file.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.ui.graphics.Color

private data class RoomTheme(val start: Color, val end: Color)
