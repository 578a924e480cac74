// Stand-in backend: the store's gold catalogue and purchase sync (billing/*). The billing
// stand-in never completes a purchase, so sync finds nothing to credit and answers the current
// balance and premium state.
// The gold campaign (config/app.goldBonus) gives packs of 100 and more their amount again as a gift.
package standin.backend

import com.belrator.blurroom.shared.billing.BillingCatalog

val billingRoutes = routes {
    get("billing/gold-catalog", open = true) {
        val bonusActive = config().flag("goldBonus")
        obj(
            "bonusActive" to bonusActive,
            "packs" to BillingCatalog.GOLD_PACKS.map {
                mapOf("productId" to it.productId, "amount" to it.amount, "bonus" to if (bonusActive && it.amount >= 100) it.amount else 0)
            },
        )
    }

    post("billing/sync") {
        val user = read("users/$me")
        obj("goldAdded" to 0, "isPremium" to isPremium(user), "premiumUntil" to user.millis("premiumUntil"), "goldBalance" to user.int("goldBalance"))
    }
}
