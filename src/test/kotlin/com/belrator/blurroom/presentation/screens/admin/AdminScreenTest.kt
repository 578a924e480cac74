package com.belrator.blurroom.presentation.screens.admin

import com.belrator.blurroom.ScreenTest
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.navigation.compose.rememberNavController
import org.junit.Assert.assertEquals
import org.junit.Test

// The admin panel opens for an admin with the tabs of its level (setup as in BlurRoomThemeTest).
class AdminScreenTest : ScreenTest() {

    @Test
    fun opensWithTheTabsOfTheAdminLevel() {
        signUp("isAdmin" to true)
        compose.setContent { AdminScreen(rememberNavController()) }
        compose.waitUntil(10_000) { compose.onAllNodesWithText("\uD83D\uDC65 Kullanıcılar").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("\uD83D\uDEA9 Şikâyetler").assertExists()
        assertEquals(0, compose.onAllNodesWithText("\uD83D\uDCB0 Fiyatlar").fetchSemanticsNodes().size)
    }
}
