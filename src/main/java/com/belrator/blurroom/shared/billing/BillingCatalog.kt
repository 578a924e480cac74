/*
 * Holds the fixed gold pack list, each pack tying a product id to an amount, label and optional
 * bonus, plus the premium entitlement name.
 */
package com.belrator.blurroom.shared.billing

object BillingCatalog {

    /** Altın paketi; toplam = miktar + bonus */
    data class GoldPack(
        val productId: String,
        val amount: Int,
        val label: String,
        val bonus: Int = 0
    ) {
        /**
         * No listed pack sets bonus, so total equals amount, e.g. gold_250 gives 250.
         */
        val total: Int get() = amount + bonus
    }

    /** Premium entitlement adı */
    const val PREMIUM_ENTITLEMENT = "premium"

    /** Satın alınabilir altın paketleri */
    val GOLD_PACKS = listOf(
        GoldPack("gold_10",   10,  "Deneme"),
        GoldPack("gold_20",   20,  "Mini"),
        GoldPack("gold_50",   50,  "Başlangıç"),
        GoldPack("gold_100",  100, "Standart"),
        GoldPack("gold_250",  250, "Büyük"),
        GoldPack("gold_500",  500, "Süper"),
        GoldPack("gold_1000", 1000,"Mega")
    )
}
