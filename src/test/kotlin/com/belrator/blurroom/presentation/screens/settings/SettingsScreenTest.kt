/*
 * Compose tests of the settings screens. Each test signs up a user, sets content, and waits on
 * rendered text or on the user's Firestore document. showSettings wraps SettingsScreen in the
 * theme with a fresh ActiveRoomController and a UriHandler that only records URIs, so link taps
 * can be asserted without leaving the app. Gold is moved with moveGold while a screen is showing,
 * which checks that the balance updates live. The paid test sets Payments.paid and clears it in
 * finally, because the flag outlives the test.
 */
package com.belrator.blurroom.presentation.screens.settings

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.navigation.compose.rememberNavController
import com.belrator.blurroom.ScreenTest
import com.belrator.blurroom.data.repository.AuthRepository
import com.belrator.blurroom.presentation.navigation.ActiveRoomController
import com.belrator.blurroom.presentation.navigation.LocalActiveRoom
import com.belrator.blurroom.presentation.theme.BlurRoomTheme
import com.belrator.blurroom.shared.billing.BillingRepository
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.runBlocking
import com.revenuecat.purchases.kmp.Payments
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config
import standin.backend.GoldChange
import standin.backend.moveGold

// A phone-sized screen, so the change-password screen's reset button is not cut off.
@Config(qualifiers = "w411dp-h891dp")
class SettingsScreenTest : ScreenTest() {
    /**
     * URIs the screens asked to open, in call order. JUnit makes a new instance for each test, so
     * every test starts with an empty list.
     */
    private val opened = mutableListOf<String>()
    private val uris = object : UriHandler {
        override fun openUri(uri: String) { opened += uri }
    }

    /**
     * Reads the user document straight from Firestore as a field map, so numeric fields are read
     * through Number.
     */
    private fun user(uid: String) = runBlocking { Firebase.firestore.document("users/$uid").get().encodedData() as Map<*, *> }

    /**
     * Polls for up to 10 seconds until at least one node shows the text. On timeout it fails the
     * test rather than returning false.
     */
    private fun waitForText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    private fun showSettings(onLanguageChange: (String) -> Unit = {}) = compose.setContent {
        BlurRoomTheme {
            CompositionLocalProvider(LocalActiveRoom provides ActiveRoomController(), LocalUriHandler provides uris) {
                SettingsScreen(rememberNavController(), "tr", onLanguageChange)
            }
        }
    }

    /** The settings screen shows my user and a live gold balance; the privacy toggles write my user. */
    @Test
    fun showsMyUserLiveGoldAndTogglesPrivacy() {
        val me = signUp("username" to "derya", "goldBalance" to 42)
        showSettings()
        waitForText("derya")
        waitForText("42")
        // moveGold adds 8 to the 42 set at sign-up, so the screen must show 50 without being
        // reloaded.
        runBlocking { moveGold(GoldChange(me, 8, "Davet ödülü")) }
        waitForText("50")

        compose.onNodeWithText("Rahatsız etmeyin").performScrollTo().performClick()
        // takeIf gives null until the toggle's write has landed, which keeps awaitMain polling
        // until the field is true.
        awaitMain { user(me)["doNotDisturb"].takeIf { it == true } }
        compose.onNodeWithText("Aramada görün").performScrollTo().performClick()
        awaitMain { user(me)["isSearchable"].takeIf { it == false } }
    }

    /** Picking English reports "en"; "Bize ulaşın" opens the contact mail. */
    @Test
    fun picksLanguageAndOpensContactMail() {
        signUp()
        var language: String? = null
        showSettings { language = it }
        compose.onNodeWithText("Dil").performScrollTo().performClick()
        compose.onNodeWithText("English").performScrollTo().performClick()
        assertEquals("en", language)
        compose.onNodeWithText("Bize ulaşın").performScrollTo().performClick()
        // Only the mail link was recorded, so the language pick opened no URI.
        assertEquals(listOf("mailto:contact@mail.example"), opened)
    }

    /** Blocked users are listed by name; unblocking one confirms and clears it from my user. */
    @Test
    fun unblocksABlockedUser() {
        val troll = signUp("username" to "troll_1")
        // The blocked list holds the other user's uid, and the screen must resolve that uid to the
        // user's name.
        val me = signUp("blockedUsers" to listOf(troll))
        compose.setContent { BlurRoomTheme { BlockedUsersScreen(rememberNavController()) } }
        waitForText("troll_1")
        compose.onNodeWithText("troll_1").performClick()
        // onLast takes the last of the nodes with this label, which the test relies on being the
        // confirmation's button.
        compose.onAllNodesWithText("Kaldır").onLast().performClick()
        awaitMain { (user(me)["blockedUsers"] as List<*>).takeIf { it.isEmpty() } }
        waitForText("Engellenen kimse yok")
    }

    /** Change password shows a wrong current password; the reset mail goes to my own address. */
    @Test
    fun changePasswordScreen() {
        // wrong-1 differs from the password signUp uses (secret1 in SettingsViewModelTest), so the
        // current-password check fails first.
        signUp()
        compose.setContent { BlurRoomTheme { ChangePasswordScreen(rememberNavController()) } }
        compose.onNodeWithText("Mevcut şifre").performTextInput("wrong-1")
        compose.onNodeWithText("Yeni şifre").performTextInput("newsecret")
        compose.onNodeWithText("Yeni şifre (tekrar)").performTextInput("newsecret")
        compose.onNodeWithText("Şifreyi değiştir").performClick()
        waitForText("Mevcut şifre yanlış")
        compose.onNodeWithText("Şifremi unuttum · sıfırlama e-postası gönder").performClick()
        // The expected text is taken from the result type itself, so the test keeps passing if
        // that wording changes.
        waitForText(AuthRepository.PasswordResetResult.Sent.message)
    }

    /** The legal screen opens on its tab and switches to the others. */
    @Test
    fun legalTabs() {
        compose.setContent { BlurRoomTheme { LegalScreen(rememberNavController(), initialTab = 1) } }
        waitForText("Bilgilerinizi Nasıl Topluyoruz?")
        compose.onNodeWithText("Nasıl çalışır?").performClick()
        waitForText("BlurRoom nasıl çalışır?")
        compose.onNodeWithText("Kullanım Koşulları").performClick()
        waitForText("Genel Kabul")
    }

    /** The premium screen lists the store's plans; "Aboneliği yönet" opens the store's subscriptions page. */
    @Test
    fun premiumPlansAndManageSubscription() {
        signUp()
        BillingRepository.configure("test-key", debug = false)
        compose.setContent {
            BlurRoomTheme { CompositionLocalProvider(LocalUriHandler provides uris) { PremiumScreen(rememberNavController()) } }
        }
        // Waiting on a plan label waits for the store's plans to finish loading.
        waitForText("1 ay")
        // The button can sit below the visible area, so the scrollable node is scrolled to it
        // before the click.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Aboneliği yönet"))
        compose.onNodeWithText("Aboneliği yönet").performClick()
        assertEquals(listOf("https://play.google.com/store/account/subscriptions"), opened)
    }

    /** Set paid here (tests only), a gold pack bought on its screen is synced and credited. */
    @Test
    fun paidGoldPackIsCredited() {
        val me = signUp("goldBalance" to 5)
        BillingRepository.configure("test-key", debug = false)
        runBlocking { koin<BillingRepository>().identify(me) }
        Payments.paid = true
        try {
            compose.setContent { BlurRoomTheme { BuyGoldScreen(rememberNavController()) } }
            waitForText("₺84,99")
            compose.onNodeWithText("₺84,99").performScrollTo().performClick()
            waitForText("Altınların hesabında!")
            // The 5 set at sign-up plus the pack's 100 gives 105.
            assertEquals(105, (user(me)["goldBalance"] as Number).toInt())
        } finally {
            Payments.clear()
        }
    }

    /** Gold history adds up what was earned and what was spent. */
    @Test
    fun goldHistoryTotals() {
        val me = signUp("goldBalance" to 0)
        runBlocking { moveGold(GoldChange(me, 20, "Davet ödülü")); moveGold(GoldChange(me, -5, "Oda açma")) }
        compose.setContent { BlurRoomTheme { GoldHistoryScreen(rememberNavController()) } }
        waitForText("+20")
        waitForText("\u22125")
        // 20 earned minus 5 spent leaves a total of 15.
        waitForText("15")
    }
}
