/*
 * Builds a BillingRepository directly with a fixed token. It checks that buying the gold_100 offer
 * fails while premium plans are still listed.
 */
package com.belrator.blurroom.shared.billing

import android.app.Application
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BillingRepositoryTest {
    @Test
    fun purchaseComesBackNotBought() = runBlocking {
        BillingRepository.configure("test-key", debug = false)
        val billing = BillingRepository("https://backend.example.invalid", idToken = { "token" })
        // identify is a suspend call, hence the runBlocking around the test body.
        billing.identify("user-1")

        val offer = billing.goldOffers().getOrThrow().first { it.pack.productId == "gold_100" }
        val outcome = billing.buyGold(offer)

        assertTrue(outcome is PurchaseOutcome.Failed)
        assertTrue(billing.premiumPlans().getOrThrow().isNotEmpty())
    }
}
