/*
 * Holds a serializable gift definition with defaults for every field, so missing values still
 * decode.
 */
package com.belrator.blurroom.data.model

import com.belrator.blurroom.i18n.L
import kotlinx.serialization.Serializable

@Serializable
data class Gift(
    val id: String = "",
    val name: String = "",        // Çeviri anahtarı (displayName çağrısında çeviri uygulanır)
    val icon: String = "",
    val cost: Int = 0,
    val animationDuration: Int = 3000,
    val giftType: GiftType = GiftType.EMOJI,
    val animationUrl: String? = null,
    val soundEffect: String? = null,
) {
    /**
     * Computed on each read, so it follows the current translation and is not serialized.
     */
    val displayName: String get() = L(name)
}

/**
 * The gift catalog; ids match the scenes of giftKind and names are translation keys. The gold a
 * gift costs is charged by the backend (economy/send-gift).
 */
val defaultGifts: List<Gift> = listOf(
    Gift(id = "heart", name = "Kalp", icon = "❤️", cost = 1),
    Gift(id = "rose", name = "Gül", icon = "🌹", cost = 2),
    Gift(id = "fire", name = "Ateş", icon = "🔥", cost = 3),
    Gift(id = "cake", name = "Pasta", icon = "🎂", cost = 5),
    Gift(id = "crown", name = "Taç", icon = "👑", cost = 10),
    Gift(id = "diamond", name = "Elmas", icon = "💎", cost = 20),
    Gift(id = "rainbow", name = "Gökkuşağı", icon = "🌈", cost = 25),
    Gift(id = "animated_heart", name = "Animasyonlu Kalp", icon = "💖", cost = 30),
    Gift(id = "confetti", name = "Konfeti", icon = "🎉", cost = 40),
    Gift(id = "rocket", name = "Roket", icon = "🚀", cost = 50),
    Gift(id = "fireworks", name = "Havai Fişek", icon = "🎆", cost = 75),
    Gift(id = "luxury_car", name = "Lüks Araba", icon = "🏎️", cost = 100),
    Gift(id = "yacht", name = "Yat", icon = "🛥️", cost = 200),
    Gift(id = "private_jet", name = "Özel Jet", icon = "🛩️", cost = 500),
)
