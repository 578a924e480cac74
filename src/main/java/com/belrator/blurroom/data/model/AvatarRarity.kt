/*
 * Turns a rarity code into its display label through L.
 */
package com.belrator.blurroom.data.model

import com.belrator.blurroom.i18n.L

/**
 * Nadirlik etiketini kullanıcı diline çevirir.
 */
object AvatarRarity {
    /**
     * Matching is exact and case-sensitive, so any other code, such as "Epic", gets the Sıradan
     * label.
     */
    fun label(rarity: String): String =
        when (rarity) {
            "legendary" -> L("Efsane")
            "epic" -> L("Epik")
            "rare" -> L("Nadir")
            else -> L("Sıradan")
        }
}
