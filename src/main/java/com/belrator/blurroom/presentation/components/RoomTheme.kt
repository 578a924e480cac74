package com.belrator.blurroom.presentation.components

import androidx.compose.ui.graphics.Color
import org.jetbrains.compose.resources.DrawableResource

/** A decorative theme: a base gradient plus a full-bleed art overlay (and optional picture). */
data class RoomTheme(
    val start: Color,
    val end: Color,
    val art: ThemeArt = ThemeArt.None,
    val name: String = "",
    /** Optional picture for the theme, or null when it has none. */
    val picture: DrawableResource? = null,
    /** Optional art drawn as an overlay. */
    val overlay: ThemeArt = ThemeArt.None,
)
