/*
 * Compose tests for the app status gate and the welcome screen. With updateRequired set in
 * config/app, AppStatusGateHost must report blocked and show the update message and button. The
 * welcome screen's two buttons must navigate to the register and login routes in a minimal
 * NavHost. AppFeatures is switched off after each test.
 */
package com.belrator.blurroom.presentation.screens.auth

import com.belrator.blurroom.ScreenTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.compose.ui.test.hasText
import com.belrator.blurroom.presentation.theme.BlurRoomTheme
import com.belrator.blurroom.utils.AppFeatures
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

// Job 8: with updateRequired in the server's app settings, app/hello makes the status gate block the app.
// Job 14: the welcome screen's buttons lead to register and login.
class AuthScreensTest : ScreenTest() {

    @After
    fun resetFeatures() = AppFeatures.update(false)

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun updateRequiredBlocks() {
        runBlocking { Firebase.firestore.collection("config").document("app").set(mapOf("updateRequired" to true)) }
        var blocked = false
        // AppStatusGateHost returns whether it is blocking; the value is captured on every
        // composition and checked after the texts appear.
        compose.setContent { BlurRoomTheme { blocked = AppStatusGateHost() } }
        compose.waitUntilAtLeastOneExists(hasText("Yeni sürüm gerekli"), 10_000)
        compose.waitUntilAtLeastOneExists(hasText("Güncelle"))
        assertTrue(blocked)
    }

    @Test
    fun welcomeLeadsToRegisterAndLogin() {
        lateinit var nav: NavHostController
        compose.setContent {
            nav = rememberNavController()
            BlurRoomTheme {
                // Only the reached route is checked, so the register and login destinations render
                // nothing.
                NavHost(nav, startDestination = "welcome") {
                    composable("welcome") { WelcomeScreen(nav) }
                    composable("register") {}
                    composable("login") {}
                }
            }
        }
        compose.onNodeWithText("Hesap oluştur").performScrollTo().performClick()
        compose.runOnIdle { assertEquals("register", nav.currentDestination?.route) }
        // Popping back to welcome lets the second button be tested from the same start.
        compose.runOnIdle { nav.popBackStack() }
        compose.onNodeWithText("Zaten hesabım var · Giriş yap").performScrollTo().performClick()
        compose.runOnIdle { assertEquals("login", nav.currentDestination?.route) }
    }
}
