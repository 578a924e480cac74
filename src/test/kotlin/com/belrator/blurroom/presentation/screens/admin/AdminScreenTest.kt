package com.belrator.blurroom.presentation.screens.admin

import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.navigation.compose.rememberNavController
import com.belrator.blurroom.BackendTest
import org.jetbrains.compose.resources.AndroidContextProvider
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// The admin panel opens for an admin with the tabs of its level (setup as in BlurRoomThemeTest).
class AdminScreenTest : BackendTest() {
    val compose = createComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            val app = RuntimeEnvironment.getApplication()
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
            Robolectric.setupContentProvider(AndroidContextProvider::class.java, "com.belrator.blurroom.resources.AndroidContextProvider")
        }
    }).around(compose)

    @Test
    fun opensWithTheTabsOfTheAdminLevel() {
        signUp("isAdmin" to true)
        compose.setContent { AdminScreen(rememberNavController()) }
        compose.waitUntil(10_000) { compose.onAllNodesWithText("\uD83D\uDC65 Kullanıcılar").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("\uD83D\uDEA9 Şikâyetler").assertExists()
        assertEquals(0, compose.onAllNodesWithText("\uD83D\uDCB0 Fiyatlar").fetchSemanticsNodes().size)
    }
}
