/*
 * Launches the whole app as a signed-in super admin and walks the admin panel through Compose UI
 * tests. One test changes and saves a price, one switches on a gold campaign and buys a pack with
 * the bonus credited, and one reads the access log of another user's device. openAdminPanel
 * promotes the account in Firestore before launch so the profile screen offers the panel, then
 * scrolls to the named tab and opens it. Tests that change GoldPrices or Payments, which are
 * global, restore them in finally blocks.
 */
package com.belrator.blurroom.presentation.screens.admin

import android.os.Build
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.belrator.blurroom.AppLaunch
import com.belrator.blurroom.i18n.AppLanguage
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.screens.settings.BillingViewModel
import com.belrator.blurroom.utils.GoldPrices
import com.belrator.blurroom.utils.getString
import com.revenuecat.purchases.kmp.Payments
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config
import standin.backend.merge

// The super admin's panel from the app's start: Profil → Yönetim paneli, then a tab.
@Config(qualifiers = "w411dp-h891dp")
class AdminPanelTest : AppLaunch() {
    private fun openAdminPanel(tab: String) {
        val me = signIn("boss")
        // The admin fields are merged after signIn but before launch, so the app reads the account
        // as a super admin from its start.
        runBlocking { merge("users/$me", "isAdmin" to true, "adminRole" to "superadmin") }
        launch()
        compose.onNodeWithText(getString("profile", AppLanguage.code)).performClick()
        compose.onNodeWithContentDescription(L("Yönetim paneli")).performClick()
        awaitText(tab)
        // The tab may be off screen, so it is scrolled into view before the click.
        compose.onNodeWithText(tab).performScrollTo().performClick()
    }

    /** The Prices tab shows the server's prices; a saved price reaches the app on its next start. */
    @Test
    fun savedPriceReachesTheApp() {
        openAdminPanel("\uD83D\uDCB0 Fiyatlar")
        awaitText(GoldPrices.CALL_EXTEND)
        try {
            // CALL_EXTEND sorts first: 2 → 3.
            compose.onAllNodesWithText("+").onFirst().performClick()
            compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Kaydet"))
            compose.onNodeWithText("Kaydet").performClick()
            // Saved, the row no longer marks the live price as different.
            compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(GoldPrices.CALL_EXTEND))
            // The wait ends when no row shows the "şu an" marker any more, meaning the saved value
            // now matches the live one.
            compose.waitUntil(10_000) { texts().none { "şu an" in it } }
            // Launching again makes the app fetch prices anew, after which CALL_EXTEND must read
            // 3.
            launch()
            awaitMain { GoldPrices.of(GoldPrices.CALL_EXTEND) == 3 }
        } finally {
            // GoldPrices is shared by the whole process, so CALL_EXTEND goes back to its default
            // even when an assertion fails.
            GoldPrices.update(mapOf(GoldPrices.CALL_EXTEND to GoldPrices.DEFAULTS.getValue(GoldPrices.CALL_EXTEND)))
        }
    }

    /** Switched on, the campaign shows its bonus in the gold catalogue and credits it on a paid pack. */
    @Test
    fun campaignBonusIsShownAndCredited() {
        openAdminPanel("\uD83C\uDF81 Kampanya")
        // The toggle is awaited until enabled, so the click lands once the campaign settings have
        // loaded.
        compose.waitUntil(10_000) { compose.onAllNodes(isToggleable() and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(isToggleable()).performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(isToggleable() and isOn()).fetchSemanticsNodes().isNotEmpty() }
        awaitText("Kampanya açıldı")
        val billing = koin<BillingViewModel>()
        billing.loadGold()
        awaitMain { billing.state.value.goldOffers.isNotEmpty() }
        // The 100-gold pack must show a bonus of 100 while the campaign is on.
        val offer = billing.state.value.goldOffers.first { it.pack.amount == 100 }
        assertEquals(100, offer.pack.bonus)
        // With Payments.paid set, buyGold completes as a paid purchase; clear in the finally block
        // resets it.
        Payments.paid = true
        try {
            billing.buyGold(offer)
            awaitMain { billing.state.value.celebration != null }
            // The expected celebration carries 200, which is the pack's 100 plus the campaign's
            // 100 bonus.
            assertEquals(BillingViewModel.Celebration.Gold(200, 100, 200), billing.state.value.celebration)
        } finally {
            Payments.clear()
        }
    }

    /** The access log of a user who opened the app lists that device, with the other account seen on it. */
    @Test
    fun accessLogListsTheDeviceAUserOpenedTheAppOn() {
        val ayse = signIn("ayse")
        launch()
        // The launch as ayse must write an access_log entry for her uid before the admin searches
        // for her.
        awaitMain { runBlocking { Firebase.firestore.collection("access_log").get().documents.any { it.get<String?>("uid") == ayse } } }
        openAdminPanel("\uD83D\uDC65 Kullanıcılar")
        compose.onNodeWithText("Kullanıcı ara...").performTextInput("ayse")
        awaitText("\uD83D\uDD0E Giriş kayıtları ve cihazlar")
        compose.onNodeWithText("\uD83D\uDD0E Giriş kayıtları ve cihazlar").performClick()
        compose.onNodeWithText("Neden (en az 3 karakter)").performTextInput("şikâyet incelemesi")
        compose.onNodeWithText("Kayıtları göster").performClick()
        // boss signed in later on the same device, so the log lists that account as another one
        // seen on it.
        awaitText("Bu cihazdaki diğer hesaplar: boss")
        // The device line is built from the build's manufacturer and model as the test runtime
        // reports them.
        awaitText("${Build.MANUFACTURER} ${Build.MODEL}")
    }
}
