// Stand-in backend: the store's gold catalogue and purchase sync (billing/*). Sync credits what
// the billing stand-in reports as paid for the caller and not yet credited (nothing, as it takes
// no payments; tests alone open it): a gold pack's gold, or a premium plan's months. It answers
// the gold added and the current balance and premium state.
// The gold campaign (config/app.goldBonus) gives packs of 100 and more their amount again as a gift.
package standin.backend

import com.belrator.blurroom.shared.billing.BillingCatalog
import com.revenuecat.purchases.kmp.Payments
import java.time.Instant
import java.time.ZonedDateTime

/** The premium products of the store's offering and the months each buys. */
private val premiumMonths = mapOf("premium_monthly" to 1, "premium_three_month" to 3, "premium_six_month" to 6, "premium_annual" to 12)

private fun bonus(pack: BillingCatalog.GoldPack, bonusActive: Boolean) = if (bonusActive && pack.amount >= 100) pack.amount else 0

val billingRoutes = routes {
    get("billing/gold-catalog", open = true) {
        val bonusActive = config().flag("goldBonus")
        obj(
            "bonusActive" to bonusActive,
            "packs" to BillingCatalog.GOLD_PACKS.map {
                mapOf("productId" to it.productId, "amount" to it.amount, "bonus" to bonus(it, bonusActive))
            },
        )
    }

    post("billing/sync") {
        var goldAdded = 0
        for (productId in Payments.take(me)) {
            val pack = BillingCatalog.GOLD_PACKS.firstOrNull { it.productId == productId }
            val months = premiumMonths[productId]
            if (pack != null) {
                val gold = pack.amount + bonus(pack, config().flag("goldBonus"))
                moveGold(GoldChange(me, gold, "Altın satın alındı"))
                goldAdded += gold
            } else if (months != null) {
                val user = read("users/$me")
                val from = user.millis("premiumUntil")?.takeIf { isPremium(user) }?.coerceAtLeast(System.currentTimeMillis()) ?: System.currentTimeMillis()
                val until = ZonedDateTime.ofInstant(Instant.ofEpochMilli(from), istanbul).plusMonths(months.toLong()).toInstant().toEpochMilli()
                merge("users/$me", "isPremium" to true, "premiumUntil" to timestampAt(until), "premiumSource" to "store")
            }
        }
        val user = read("users/$me")
        obj("goldAdded" to goldAdded, "isPremium" to isPremium(user), "premiumUntil" to user.millis("premiumUntil"), "goldBalance" to user.int("goldBalance"))
    }
}
