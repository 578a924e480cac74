package com.belrator.blurroom.presentation.theme

import androidx.compose.ui.graphics.Color

// BLURROOM - koyu, premium "ekran ustu" tasarım dili.
// Zemin: derin siyaha çalan lacivert. Aksan: buzlu menekşe.

val Ink = Color(0xFF0A0C16)            // ana zemin
val InkRaised = Color(0xFF121524)      // zeminden bir basamak üstte yüzeyler
val InkSheet = Color(0xFF141728)       // alt paneller / sayfalar

/**
 * 0x0F alpha is 15/255, about 6% white, over Ink; GlassFillStrong's 0x1A is 26/255, about 10%.
 */
val GlassFill = Color(0x0FFFFFFF)
val GlassFillStrong = Color(0x1AFFFFFF)
/**
 * Same value as GlassFillStrong; the color scheme uses it as outlineVariant, so changing it
 * changes outlines too.
 */
val GlassBorder = Color(0x1AFFFFFF)
val GlassDivider = Color(0x0FFFFFFF)

val TextPrimary = Color(0xFFEEF0FA)
val TextSecondary = Color(0xFFA7ACC9)
val TextTertiary = Color(0xFF8A90B2)

val Accent = Color(0xFF8B7CFF)         // buzlu menekşe
val AccentSoft = Color(0xFFC9C1FF)     // vurgu tonu
val Gold = Color(0xFFF5C451)           // premium ışıltı
val GoldSoft = Color(0xFFF8DA8F)
val Mint = Color(0xFF7FD8C9)           // online
val Rose = Color(0xFFF2768F)
/**
 * The color scheme's error role uses Rose, not Danger.
 */
val Danger = Color(0xFFE5566F)         // hata

// Avatar boyası için yumuşak bir dizi
val AvatarColors = listOf(
    Color(0xFFB4A9FF),
    Color(0xFFF5C451),
    Color(0xFF7FD8C9),
    Color(0xFFE99AB8),
    Color(0xFF9CC7FF),
    Color(0xFFF2A65A),
)

/**
 * Alias, so changing Mint also changes the online color and the tertiary role.
 */
val OnlineGreen = Mint
val PremiumGold = Gold
