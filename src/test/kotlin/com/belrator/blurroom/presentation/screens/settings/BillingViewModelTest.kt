/*
 * Drives BillingViewModel against the test backend. Each test signs a user up, configures the
 * billing repository and identifies it with that uid, loads offers or plans, buys the first one,
 * and polls the model's state on the main thread. The first test checks that a refused purchase
 * leaves the stored user as it was. The second sets Payments.paid and checks that a premium
 * purchase reaches the user document. Payments.paid is shared by every test, so it is reset in
 * finally to keep later tests unaffected.
 */
package com.belrator.blurroom.presentation.screens.settings

import com.belrator.blurroom.BackendTest
import com.belrator.blurroom.shared.billing.BillingRepository
import com.revenuecat.purchases.kmp.Payments
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class BillingViewModelTest : BackendTest() {
    /** The billing stand-in cannot be paid: a gold pack or premium stays unbought, restore finds nothing. */
    @Test
    fun buyGoldAndPremiumComeBackNotBought() {
        val uid = signUp("goldBalance" to 5)
        BillingRepository.configure("test-key", debug = false)
        // Ties billing to the signed-up uid before any purchase is made; runBlocking waits for the
        // suspend call to finish.
        runBlocking { koin<BillingRepository>().identify(uid) }
        val model = koin<BillingViewModel>()

        model.loadGold()
        val offer = awaitMain { model.state.value.goldOffers.firstOrNull() }
        model.buyGold(offer)
        assertEquals("Bu cihazda satın alma kapalı", awaitMain { model.state.value.message })
        // Clears the message so the next awaitMain waits for a new one instead of returning this
        // one at once.
        model.consumeMessage()

        model.loadPremium()
        val plan = awaitMain { model.state.value.premiumPlans.firstOrNull() }
        model.buyPremium(plan)
        assertEquals("Bu cihazda satın alma kapalı", awaitMain { model.state.value.message })
        model.consumeMessage()

        model.restore()
        assertEquals("Satın alımların kontrol edildi", awaitMain { model.state.value.message })
        assertNull(model.state.value.celebration)
        val user = runBlocking { Firebase.firestore.document("users/$uid").get().encodedData() as Map<*, *> }
        // The balance of 5 set at sign-up is unchanged, so no gold was credited.
        assertEquals(5, (user["goldBalance"] as Number).toInt())
        assertEquals(null, user["isPremium"])
    }

    /** Set paid here (tests only), a premium plan bought is synced and premium turns on. */
    @Test
    fun paidPremiumIsSynced() {
        val uid = signUp()
        BillingRepository.configure("test-key", debug = false)
        runBlocking { koin<BillingRepository>().identify(uid) }
        Payments.paid = true
        try {
            val model = koin<BillingViewModel>()
            model.loadPremium()
            val plan = awaitMain { model.state.value.premiumPlans.firstOrNull() }
            model.buyPremium(plan)
            val premium = awaitMain { model.state.value.celebration } as BillingViewModel.Celebration.Premium
            assertTrue(premium.until!! > System.currentTimeMillis())
            val user = runBlocking { Firebase.firestore.document("users/$uid").get().encodedData() as Map<*, *> }
            assertEquals(true, user["isPremium"])
        } finally {
            Payments.clear()
        }
    }
}
