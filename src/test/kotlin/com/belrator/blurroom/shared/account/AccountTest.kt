/*
 * Two backend tests of account state. One writes the app config document and checks that
 * AppStatusViewModel.check feeds the shared AppFeatures and GoldPrices objects. The other checks
 * the adult flag returned by setBirthDate.
 */
package com.belrator.blurroom.shared.account

import com.belrator.blurroom.BackendTest
import com.belrator.blurroom.presentation.screens.auth.AppStatusViewModel
import com.belrator.blurroom.utils.AppFeatures
import com.belrator.blurroom.utils.GoldPrices
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.LocalDate

class AccountTest : BackendTest() {
    @Test
    fun helloFeedsFeaturesAndPrices() {
        runBlocking {
            Firebase.firestore.collection("config").document("app")
                .set(mapOf("phoneRequired" to true, "smsOtp" to true, "prices" to mapOf(GoldPrices.SPEAK to 3)))
        }
        try {
            val model = koin<AppStatusViewModel>()
            model.check()
            awaitMain { model.status.value.takeIf { it.prices.isNotEmpty() } }
            assertTrue(AppFeatures.phoneRequired.value)
            assertTrue(AppFeatures.smsOtp)
            assertEquals(3, GoldPrices.speak)
            // The config sets only the speak price, so the room-creation price keeps its default.
            assertEquals(GoldPrices.DEFAULTS[GoldPrices.CREATE_ROOM], GoldPrices.createRoom)
        } finally {
            // AppFeatures and GoldPrices are shared by every test, so they are reset for later
            // tests.
            GoldPrices.update(mapOf(GoldPrices.SPEAK to GoldPrices.DEFAULTS.getValue(GoldPrices.SPEAK)))
            AppFeatures.update(false)
        }
    }

    @Test
    fun birthDateAnswersAdultAndMinor() = runBlocking {
        val account = koin<AccountRepository>()
        val today = LocalDate.now()
        signUp()
        // Each signUp switches to a new account. Born 30 years ago gives true, and born 15 years
        // ago gives false.
        assertTrue(account.setBirthDate(today.year - 30, 5, 1).getOrThrow())
        signUp()
        assertFalse(account.setBirthDate(today.year - 15, 5, 1).getOrThrow())
        // A second birth date for the same account fails.
        assertTrue(account.setBirthDate(today.year - 30, 5, 1).isFailure)
    }
}
