/*
 * Lists the effect ids that can be drawn around an avatar and maps each id to a localized label,
 * to drawing behind or in front of the avatar, and to an animation period. It also holds size
 * limits for drawing.
 */
package com.belrator.blurroom.presentation.components

import androidx.compose.ui.unit.dp
import com.belrator.blurroom.i18n.L

/** Avatarı çevreleyen animasyonlu efektler. */
object AvatarEffects {
    /**
     * Menus follow this order; an id not in the list gets an empty label and a 4000 ms period.
     */
    val ALL = listOf("aura", "aura_gold", "neon", "sparkle", "hearts", "snow", "orbit", "flame")
    fun label(e: String) = when (e) {
        "aura" -> L("Aura"); "aura_gold" -> L("Altın aura"); "neon" -> L("Neon halka")
        "sparkle" -> L("Pırıltı"); "hearts" -> L("Kalpler"); "snow" -> L("Kar")
        "orbit" -> L("Yörünge"); "flame" -> L("Alev"); else -> ""
    }
    /** Avatarın arkasında çizilen efektler. */
    internal fun isBehind(e: String) = e == "aura" || e == "aura_gold" || e == "flame"
    /** Efektin animasyon döngü periyodu (ms). */
    internal fun periodMs(e: String): Int = when (e) {
        "orbit" -> 3600; "hearts" -> 4200; "aura" -> 5000; "aura_gold" -> 5000
        "neon" -> 3000; "snow" -> 8000; "sparkle" -> 2600; "flame" -> 4000
        else -> 4000
    }
    /** Efektler için minimum avatar boyutu. */
    val MIN_SIZE = 40.dp
    // Efekt alanının avatara göre büyütme çarpanı.
    internal const val SPREAD = 1.7f
}
