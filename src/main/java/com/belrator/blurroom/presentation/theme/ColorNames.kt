package com.belrator.blurroom.presentation.theme

// The colours of Color.kt under the lowercase names the screens import (a file of their own, since
// Ink and ink would both compile to getInk() in ColorKt).
val ink = Ink
val inkRaised = InkRaised
val inkSheet = InkSheet
val glassFill = GlassFill
val glassFillStrong = GlassFillStrong
val glassBorder = GlassBorder
val glassDivider = GlassDivider
val textPrimary = TextPrimary
val textSecondary = TextSecondary
val textTertiary = TextTertiary
val accent = Accent
val accentSoft = AccentSoft
val gold = Gold
val goldSoft = GoldSoft
val mint = Mint
val rose = Rose
val danger = Danger
// Not in Color.kt: the warning colour of the register form's taken-name icon.
val amber = androidx.compose.ui.graphics.Color(0xFFFFB547)
