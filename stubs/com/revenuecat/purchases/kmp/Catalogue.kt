// Stand-in for the RevenueCat KMP SDK: the store catalogue the stand-in serves, matching the
// app's gold product ids (shared/billing/BillingCatalog) and one premium offering.
package com.revenuecat.purchases.kmp

import com.revenuecat.purchases.kmp.models.Offering
import com.revenuecat.purchases.kmp.models.Offerings
import com.revenuecat.purchases.kmp.models.Package
import com.revenuecat.purchases.kmp.models.PackageType
import com.revenuecat.purchases.kmp.models.Price
import com.revenuecat.purchases.kmp.models.StoreProduct

internal object Catalogue {
    /**
     * Prices are fixed here: for example, 9 and 99 give "₺9,99" and 9_990_000 micros. RevenueCat
     * takes prices and their formatting from the store.
     */
    private fun product(id: String, lira: Int, kurus: Int) =
        StoreProduct(id, Price("₺$lira,${kurus.toString().padStart(2, '0')}", lira * 1_000_000L + kurus * 10_000L, "TRY"))

    val products: List<StoreProduct> = listOf(
        product("gold_10", 9, 99),
        product("gold_20", 19, 99),
        product("gold_50", 44, 99),
        product("gold_100", 84, 99),
        product("gold_250", 199, 99),
        product("gold_500", 379, 99),
        product("gold_1000", 699, 99),
        product("premium_monthly", 79, 99),
        product("premium_three_month", 199, 99),
        product("premium_six_month", 349, 99),
        product("premium_annual", 599, 99),
    )

    private fun pkg(id: String, type: PackageType, productId: String) =
        Package(id, type, products.first { it.id == productId })

    val offerings: Offerings = Offering(
        "premium",
        listOf(
            pkg("\$rc_monthly", PackageType.MONTHLY, "premium_monthly"),
            pkg("\$rc_three_month", PackageType.THREE_MONTH, "premium_three_month"),
            pkg("\$rc_six_month", PackageType.SIX_MONTH, "premium_six_month"),
            pkg("\$rc_annual", PackageType.ANNUAL, "premium_annual"),
        ),
    ).let { Offerings(current = it, all = mapOf(it.identifier to it)) }
}
