package com.belrator.blurroom.presentation.components

/** Which full-bleed art overlay a theme draws. */
enum class ThemeArt { None, Hearts, Flames, Sky, Galaxy, Sunset, Aurora, Picture, Snow, Fireworks, Fireflies, Rain, Synthwave, Embers }
