package com.belrator.blurroom.shared.billing

import com.revenuecat.purchases.kmp.models.Package
import kotlin.ranges.coerceAtLeast

/**
 * Bir Premium planı: ay sayısı, yerel fiyat metni, mikro birimde fiyat, para birimi kodu ve
 * satın almada kullanılan [Package].
 */
data class PremiumPlan(
    val months: Int,
    val price: String,
    val priceMicros: Long,
    val currencyCode: String,
    internal val pkg: Package,
) {
    /** Aylık fiyat; ay sayısı en az 1 kabul edilir. */
    val monthlyMicros: Long get() = priceMicros / months.coerceAtLeast(1)
}
