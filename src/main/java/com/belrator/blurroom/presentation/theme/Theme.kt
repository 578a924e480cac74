/*
 * Builds the app's single Material 3 theme: a fixed dark color scheme drawn from the palette
 * constants and a set of rounded corner shapes, which BlurRoomTheme passes with the typography to
 * MaterialTheme for all wrapped content.
 */
package com.belrator.blurroom.presentation.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Many container and surface roles reuse the same few ink tones, and surfaceTint is transparent so
 * elevated Material surfaces are not tinted toward the accent color.
 */
private val BlurColorScheme = darkColorScheme(
    primary = Accent,
    onPrimary = Ink,
    primaryContainer = Color(0xFF2A2550),
    onPrimaryContainer = AccentSoft,
    inversePrimary = Color(0xFF5A4BD6),

    secondary = AccentSoft,
    onSecondary = Ink,
    secondaryContainer = Color(0xFF2A2550),
    onSecondaryContainer = AccentSoft,

    tertiary = Mint,
    onTertiary = Ink,
    tertiaryContainer = Color(0xFF1C3A36),
    onTertiaryContainer = Mint,

    background = Ink,
    onBackground = TextPrimary,
    surface = Ink,
    onSurface = TextPrimary,
    surfaceVariant = Color(0xFF1A1D2E),
    onSurfaceVariant = TextSecondary,
    surfaceTint = Color.Transparent,

    inverseSurface = TextPrimary,
    inverseOnSurface = Ink,

    error = Rose,
    onError = Ink,
    errorContainer = Color(0xFF3A1C24),
    onErrorContainer = Color(0xFFF8B4C2),

    outline = Color(0x33FFFFFF),
    outlineVariant = GlassBorder,
    scrim = Color(0xCC05060C),

    surfaceBright = Color(0xFF22263A),
    surfaceDim = Ink,
    surfaceContainer = InkRaised,
    surfaceContainerHigh = InkSheet,
    surfaceContainerHighest = Color(0xFF1C2033),
    surfaceContainerLow = Color(0xFF10131F),
    surfaceContainerLowest = Ink,
)

// Paneller ve bileşenler için köşe yuvarlaklıkları
val BlurShapes = Shapes(
    extraSmall = RoundedCornerShape(10.dp),
    small = RoundedCornerShape(14.dp),
    medium = RoundedCornerShape(20.dp),
    large = RoundedCornerShape(24.dp),
    extraLarge = RoundedCornerShape(28.dp),
)

@Composable
fun BlurRoomTheme(
    darkTheme: Boolean = true,
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit,
) {
    // Called on each composition of the theme, so the bar icon setting is reapplied whenever the
    // theme recomposes.
    DarkSystemBars()
    // Typography is built on each composition by blurTypography and handed straight to
    // MaterialTheme.
    val typography = blurTypography()
    // Components inside content read these values through MaterialTheme's colorScheme, typography
    // and shapes.
    MaterialTheme(
        colorScheme = BlurColorScheme,
        typography = typography,
        shapes = BlurShapes,
        content = content,
    )
}
